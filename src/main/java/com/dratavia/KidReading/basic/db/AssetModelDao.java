/*
 * Maps AssetModel objects to rows of a six-column SQLite table and back. The Properties ordinals
 * fix the order shared by createTable, bindValues (parameter ordinal + 1) and readEntity (column
 * offset + ordinal), so a new field must be added to all of them. The id stays null until insert,
 * when the SQLite row id is written back by updateKeyAfterInsert.
 */
package com.dratavia.kidreading.basic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.basic.bean.AssetModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ASSET_MODEL".
 */
public class AssetModelDao extends AbstractDao<AssetModel, Long> {

    public static final String TABLENAME = "ASSET_MODEL";

    /**
     * Properties of entity AssetModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Match = new Property(1, String.class, "match", false, "MATCH");
        public final static Property Src = new Property(2, String.class, "src", false, "SRC");
        public final static Property Md5 = new Property(3, String.class, "md5", false, "MD5");
        /**
         * Policy and Size are primitive ints in NOT NULL columns. They are bound with bindLong,
         * which widens them to long.
         */
        public final static Property Policy = new Property(4, int.class, "policy", false, "POLICY");
        public final static Property Size = new Property(5, int.class, "size", false, "SIZE");
    }


    public AssetModelDao(DaoConfig config) {
        super(config);
    }

    public AssetModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // match, src and md5 are nullable TEXT. No column is declared unique, so the schema does
        // not stop two rows with the same match.
        db.execSQL("CREATE TABLE " + constraint + "\"ASSET_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MATCH\" TEXT," + // 1: match
                "\"SRC\" TEXT," + // 2: src
                "\"MD5\" TEXT," + // 3: md5
                "\"POLICY\" INTEGER NOT NULL ," + // 4: policy
                "\"SIZE\" INTEGER NOT NULL );"); // 5: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSET_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssetModel entity) {
        // Clearing resets every parameter to NULL, so a null string field below writes NULL
        // instead of a value left over from the last row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String match = entity.getMatch();
        if (match != null) {
            stmt.bindString(2, match);
        }

        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(3, src);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(4, md5);
        }
        // Ordinals 4 and 5 land at bind indices 5 and 6.
        stmt.bindLong(5, entity.getPolicy());
        stmt.bindLong(6, entity.getSize());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AssetModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AssetModel readEntity(Cursor cursor, int offset) {
        // The AssetModel constructor takes only id through policy. Size therefore has to be set
        // afterwards, or the loaded object would not carry the row's size.
        AssetModel entity = new AssetModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // match
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // src
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // md5
            cursor.getInt(offset + 4) // policy
        );
        entity.setSize(cursor.getInt(offset + 5));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AssetModel entity, int offset) {
        // Reads the same six columns as the constructor form, but writes them into an existing
        // object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMatch(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSrc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMd5(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPolicy(cursor.getInt(offset + 4));
        entity.setSize(cursor.getInt(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(AssetModel entity, long rowId) {
        // Stores the SQLite row id back in the model, so it has a key once inserted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AssetModel entity) {
        // getKey accepts a null entity and returns null for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AssetModel entity) {
        // Expects a non-null entity; a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
