/*
 * Stores pingback TraceModel rows in an encrypted greenDAO database named pb.db, and reads or
 * deletes them singly or in batches. initialize must run before any other method, since every call
 * goes through the lateinit session it sets. Each operation catches any exception, creates the
 * trace table if it is absent, logs the message and drops the failed work without retrying.
 */
package com.dratavia.kidreading.pingback

import android.content.Context
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.pingback.bean.TraceModel
import com.dratavia.kidreading.pingback.db.DaoMaster
import com.dratavia.kidreading.pingback.db.DaoSession
import com.dratavia.kidreading.pingback.db.TraceModelDao

object TraceDataHelper {
    private lateinit var daoSession: DaoSession

    fun initialize(context: Context) {
        // The application context is used so the helper does not hold on to an activity.
        val devOpenHelper = DaoMaster.DevOpenHelper(context.applicationContext, "pb.db")
        val db = devOpenHelper.getEncryptedWritableDb("YOUR_DB_PASSWORD")
        val daoMaster = DaoMaster(db)
        daoSession = daoMaster.newSession()
    }

    fun saveTraces(traceModelList: List<TraceModel>) {
        try {
            // insertInTx writes the whole list in one transaction rather than row by row.
            daoSession.traceModelDao.insertInTx(traceModelList)
        } catch (e: Exception) {
            //重新创建数据表
            TraceModelDao.createTable(daoSession.database, true)
            Logger2.withTag("TraceDataHelper").log("saveTrace 错误 msg = ${e.message}")
        }
    }

    fun saveTrace(traceModel: TraceModel) {
        try {
            daoSession.traceModelDao.insert(traceModel)
        } catch (e: Exception) {
            //重新创建数据表
            TraceModelDao.createTable(daoSession.database, true)
            Logger2.withTag("TraceDataHelper").log("saveTrace 错误 msg = ${e.message}")
        }
    }

    fun loadAllTraces(): List<TraceModel> {
        return try {
            daoSession.traceModelDao.loadAll()
        } catch (e: Exception) {
            //重新创建数据表
            TraceModelDao.createTable(daoSession.database, true)
            Logger2.withTag("TraceDataHelper").log("getAllTrace 错误 msg = ${e.message}")
            // An empty list on failure lets callers treat a broken table as having no pending
            // traces.
            return ArrayList()
        }
    }

    fun deleteTraces(traces: List<TraceModel>) {
        try {
            // Deletes the given rows in one transaction, matching them by key.
            daoSession.traceModelDao.deleteInTx(traces)
        } catch (e: Exception) {
            //重新创建数据表
            TraceModelDao.createTable(daoSession.database, true)
            Logger2.withTag("TraceDataHelper").log("deleteTraces 错误 msg = ${e.message}")
        }
    }
}
