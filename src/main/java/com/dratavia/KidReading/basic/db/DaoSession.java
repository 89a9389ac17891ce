/*
 * Gives each session its own copies of the two asset DAOs, each with its own identity scope. The
 * constructor clones each DAO's config from the master's map, sets the requested scope on the
 * clone, builds the DAO on that clone and registers it by entity class, so session-wide calls
 * taking an entity find the right DAO.
 */
package com.dratavia.kidreading.basic.db;

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord;
import com.dratavia.kidreading.basic.bean.AssetModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig assetModelDaoConfig;
    private final DaoConfig assetDownloadRecordDaoConfig;

    private final AssetModelDao assetModelDao;
    private final AssetDownloadRecordDao assetDownloadRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's entity cache apart from other sessions built from the same
        // map.
        assetModelDaoConfig = daoConfigMap.get(AssetModelDao.class).clone();
        assetModelDaoConfig.initIdentityScope(type);

        assetDownloadRecordDaoConfig = daoConfigMap.get(AssetDownloadRecordDao.class).clone();
        assetDownloadRecordDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs are cloned and scoped, since each DAO takes
        // its config at construction.
        assetModelDao = new AssetModelDao(assetModelDaoConfig, this);
        assetDownloadRecordDao = new AssetDownloadRecordDao(assetDownloadRecordDaoConfig, this);

        registerDao(AssetModel.class, assetModelDao);
        registerDao(AssetDownloadRecord.class, assetDownloadRecordDao);
    }

    /**
     * Empties both entity caches, so the next load reads rows from the database instead of
     * returning cached objects.
     */
    public void clear() {
        assetModelDaoConfig.clearIdentityScope();
        assetDownloadRecordDaoConfig.clearIdentityScope();
    }

    public AssetModelDao getAssetModelDao() {
        return assetModelDao;
    }

    public AssetDownloadRecordDao getAssetDownloadRecordDao() {
        return assetDownloadRecordDao;
    }
}
