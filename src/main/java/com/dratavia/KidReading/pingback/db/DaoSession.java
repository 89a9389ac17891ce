/*
 * Per-session holder of the TraceModelDao. It is built from a copy of the master's DAO config, so
 * each session gets its own identity scope.
 */
package com.dratavia.kidreading.pingback.db;

import com.dratavia.kidreading.pingback.bean.TraceModel;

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

    private final DaoConfig traceModelDaoConfig;

    private final TraceModelDao traceModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity caches of different sessions apart and leaves the master's
        // config untouched.
        traceModelDaoConfig = daoConfigMap.get(TraceModelDao.class).clone();
        traceModelDaoConfig.initIdentityScope(type);

        traceModelDao = new TraceModelDao(traceModelDaoConfig, this);

        registerDao(TraceModel.class, traceModelDao);
    }

    public void clear() {
        // Empties only the cached TraceModel objects; the database rows stay.
        traceModelDaoConfig.clearIdentityScope();
    }

    public TraceModelDao getTraceModelDao() {
        return traceModelDao;
    }
}
