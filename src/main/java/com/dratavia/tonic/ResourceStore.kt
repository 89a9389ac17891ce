/*
 * Persists AssetModel and AssetDownloadRecord rows in the encrypted greenDAO database "tonic.db"
 * through one shared DaoSession. init must run first: before it, reading the lateinit daoSession
 * throws, and because the catch blocks read it again, that error leaves each method. Every data
 * method catches any exception, recreates the affected table if it is missing, logs, and returns
 * an empty map, null or nothing, so callers cannot tell a failure from an empty result.
 */
package com.dratavia.tonic

import android.content.Context
import com.dratavia.kidreading.basic.bean.AssetDownloadRecord
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.db.AssetDownloadRecordDao
import com.dratavia.kidreading.basic.db.AssetModelDao
import com.dratavia.kidreading.basic.db.DaoMaster
import com.dratavia.kidreading.basic.db.DaoSession
import com.dratavia.kidreading.basic.log.Logger2

/**
 * DataHelper 主要包括以下功能
 * Resource的SQL语句操作
 */
object ResourceStore {

    /**
     * Assigned only by init and reused by every method.
     */
    private lateinit var daoSession: DaoSession

    fun init(context: Context) {
        // The application context keeps the helper from holding on to a caller's Activity.
        val dbOpenHelper = TonicDbOpenHelper(context.applicationContext, "tonic.db")
        val writableDb = dbOpenHelper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER")
        daoSession = DaoMaster(writableDb).newSession()
    }

    /**
     * 获取所有 HashMap<AssetModel,AssetModel>
     * @return HashMap<AssetModel,AssetModel>
     */
    fun loadAllAssets(): HashMap<AssetModel, AssetModel> {
        val result = HashMap<AssetModel, AssetModel>()

        try {
            // Each row maps to itself, so a caller holding an equal AssetModel can fetch the
            // loaded instance; rows equal under AssetModel's equals collapse into one entry.
            daoSession.assetModelDao.loadAll().forEach {
                result[it] = it
            }
        } catch (e: Exception) {
            // createTable with ifNotExists true does nothing if the table exists and restores it
            // if not, so a later call can succeed; this call still returns the empty map.
            AssetModelDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "getAllResourceMap 错误 msg = ${e.message}")
        }
        return result
    }

    /**
     * 更新 AssetDownloadRecord
     * @param downloadRecord AssetDownloadRecord
     */

    fun updateAssetDownloadRecord(downloadRecord: AssetDownloadRecord) {
        try {
            // Update targets the row by the record's key, which insertAssetDownloadRecord sets on
            // the record it returns.
            daoSession.assetDownloadRecordDao.update(downloadRecord)
        } catch (e: Exception) {
            AssetDownloadRecordDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "updateAssetDownloadRecord 错误 msg = ${e.message}")
        }
    }

    /**
     * 删除一个 AssetModel
     * @param assetModel AssetModel
     */
    @JvmStatic
    fun removeAsset(assetModel: AssetModel) {
        try {
            daoSession.assetModelDao.delete(assetModel)
        } catch (e: Exception) {
            AssetModelDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "removeAsset 错误 msg = ${e.message}")
        }

    }

    /**
     * 删除多个 AssetModel
     * @param assetModel List<AssetModel>
     */
    @JvmStatic
    fun removeAssets(assetModel: List<AssetModel>) {
        try {
            // deleteInTx removes the whole list in one transaction.
            daoSession.assetModelDao.deleteInTx(assetModel)
        } catch (e: Exception) {
            AssetModelDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "removeAssets 错误 msg = ${e.message}")
        }
    }

    /**
     * 保存AssetModel
     * @param assetModel AssetModel
     */
    @JvmStatic
    fun saveAsset(assetModel: AssetModel) {
        try {
            // A row whose key already exists makes insert throw; as the table exists, the catch
            // then only logs.
            daoSession.assetModelDao.insert(assetModel)
        } catch (e: Exception) {
            AssetModelDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "saveAsset 错误 msg = ${e.message}")
        }
    }

    /**
     * 保存多个 AssetModel
     * @param assetModelList  HashSet<AssetModel>
     */
    fun saveAssets(assetModelList: HashSet<AssetModel>) {
        try {
            // The HashSet has already merged assets equal under AssetModel's equals before the
            // insert.
            daoSession.assetModelDao.insertInTx(assetModelList)
        } catch (e: Exception) {
            AssetModelDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "saveAssets 错误 msg = ${e.message}")
        }

    }

    /**
     * 获取之前已经下载的任务记录
     * @return AssetDownloadRecord
     */
    fun getAssetDownloadRecord(assetIdentity: String): AssetDownloadRecord? {
        try {
            // If several records share the identity, only the first the query lists is returned;
            // no match gives null, the same as a failure.
            return daoSession.assetDownloadRecordDao.queryBuilder().where(AssetDownloadRecordDao.Properties.AssetIdentity.eq(assetIdentity)).build().list().firstOrNull()
        } catch (e: Exception) {
            AssetDownloadRecordDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "getAssetDownloadRecord 错误 msg = ${e.message}")
            return null
        }
    }

    /**
     * 根据dataSource获取
     * @param src
     */
    fun getAssetBySrc(src: String): AssetModel? {
        try {
            // Matches src exactly, so unlike srcMd5 an https and an http form of one URL count as
            // different assets here.
            return daoSession.assetModelDao.queryBuilder().where(AssetModelDao.Properties.Src.eq(src)).build().list().firstOrNull()
        } catch (e: Exception) {
            AssetModelDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "getAssetBySrc 错误 msg = ${e.message}")
            return null
        }
    }

    /**
     * The asset stored for src, or null (also for a null src).
     */
    fun findAsset(src: String?): AssetModel? {
        // A null src returns null without touching the database, so that case works even before
        // init.
        return if (src == null) null else getAssetBySrc(src)
    }

    /**
     * 插入一个全新的任务下载记录
     * @param downloadRecord AssetDownloadRecord
     */
    fun insertAssetDownloadRecord(downloadRecord: AssetDownloadRecord): AssetDownloadRecord? {
        try {
            val id = daoSession.assetDownloadRecordDao.insert(downloadRecord)
            // The returned row id is written into the record, so later update and delete calls hit
            // this row; -1 means the insert failed.
            if (id != -1L) {
                downloadRecord.id = id
                return downloadRecord
            } else {
                return null
            }
        } catch (e: Exception) {
            AssetDownloadRecordDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "insertAssetDownloadRecord 错误 msg = ${e.message}")
            return null
        }
    }

    /**
     * 清除所有 AssetModel
     */
    fun clearAllAssets() {
        try {
            // Removes every AssetModel row; download records are left in place.
            daoSession.assetModelDao.deleteAll()
        } catch (e: Exception) {
            AssetModelDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "clearAllAssets 错误 msg = ${e.message}")
        }
    }

    /**
     * 删除一个 任务下载记录
     */
    fun deleteAssetDownloadRecord(downloadRecord: AssetDownloadRecord) {
        try {
            daoSession.assetDownloadRecordDao.delete(downloadRecord)
        } catch (e: Exception) {
            AssetDownloadRecordDao.createTable(daoSession.database, true)
            Logger2.tag("TonicDataHelper").error(e, "deleteAssetDownloadRecord 错误 msg = ${e.message}")
        }
    }

}
