/*
 * Maps AssetDownloadRecord objects to rows of one SQLite table and back. The Properties ordinals
 * fix the order shared by the other members: createTable lays out the columns in that order,
 * bindValues fills statement parameter ordinal + 1, and both readEntity variants read cursor
 * column offset + ordinal. A row round-trips only while these stay in step, so a new field has to
 * be added to all of them together. The id is null until insert, when SQLite assigns it and
 * updateKeyAfterInsert writes it back into the record.
 */
package com.dratavia.kidreading.basic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ASSET_DOWNLOAD_RECORD".
 */
public class AssetDownloadRecordDao extends AbstractDao<AssetDownloadRecord, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable, which spell it out rather
     * than use this constant.
     */
    public static final String TABLENAME = "ASSET_DOWNLOAD_RECORD";

    /**
     * Properties of entity AssetDownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 give each field's position: its bind index is ordinal + 1 and its cursor
         * column is offset + ordinal. Only Id is the primary key, and it is stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AssetIdentity = new Property(1, String.class, "assetIdentity", false, "ASSET_IDENTITY");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
        /**
         * TotalLength and DownloadedLength are primitive long, matching their NOT NULL columns, so
         * they are always bound and read without a null check.
         */
        public final static Property TotalLength = new Property(4, long.class, "totalLength", false, "TOTAL_LENGTH");
        public final static Property DownloadedLength = new Property(5, long.class, "downloadedLength", false, "DOWNLOADED_LENGTH");
        public final static Property ETag = new Property(6, String.class, "eTag", false, "E_TAG");
        public final static Property LastModified = new Property(7, String.class, "lastModified", false, "LAST_MODIFIED");
    }


    public AssetDownloadRecordDao(DaoConfig config) {
        super(config);
    }

    public AssetDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of making the CREATE
        // statement fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"ASSET_DOWNLOAD_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ASSET_IDENTITY\" TEXT," + // 1: assetIdentity
                "\"URL\" TEXT," + // 2: url
                "\"FILE_PATH\" TEXT," + // 3: filePath
                "\"TOTAL_LENGTH\" INTEGER NOT NULL ," + // 4: totalLength
                "\"DOWNLOADED_LENGTH\" INTEGER NOT NULL ," + // 5: downloadedLength
                "\"E_TAG\" TEXT," + // 6: eTag
                "\"LAST_MODIFIED\" TEXT);"); // 7: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSET_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssetDownloadRecord entity) {
        // Statements are reused across rows, and clearing first resets every parameter to NULL. A
        // null field skipped below therefore goes in as NULL instead of the previous record's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String assetIdentity = entity.getAssetIdentity();
        if (assetIdentity != null) {
            stmt.bindString(2, assetIdentity);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
        // Example: downloadedLength has ordinal 5, so it binds at index 6.
        stmt.bindLong(5, entity.getTotalLength());
        stmt.bindLong(6, entity.getDownloadedLength());

        String eTag = entity.getETag();
        if (eTag != null) {
            stmt.bindString(7, eTag);
        }

        String lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindString(8, lastModified);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AssetDownloadRecord entity) {
        // Wraps the raw statement and reuses the binding above, so both statement types bind the
        // same way.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's range, offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AssetDownloadRecord readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the entity can start partway through a wider
        // row. With offset 3, eTag (ordinal 6) is read from column 9.
        AssetDownloadRecord entity = new AssetDownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assetIdentity
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filePath
            cursor.getLong(offset + 4), // totalLength
            cursor.getLong(offset + 5), // downloadedLength
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // eTag
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // lastModified
        );
        return entity;
    }

    /**
     * Refills an existing object in place and must read the same columns as the constructor form
     * above.
     */
    @Override
    public void readEntity(Cursor cursor, AssetDownloadRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetIdentity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTotalLength(cursor.getLong(offset + 4));
        entity.setDownloadedLength(cursor.getLong(offset + 5));
        entity.setETag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastModified(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(AssetDownloadRecord entity, long rowId) {
        // Copies the SQLite row id into the record, so a record inserted with a null id has one
        // afterwards and later updates find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AssetDownloadRecord entity) {
        // getKey tolerates a null entity; hasKey below needs a non-null one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AssetDownloadRecord entity) {
        // A record with no id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the DAO write ids and reloaded columns into an existing record, which the record's
        // setters allow.
        return true;
    }

}
