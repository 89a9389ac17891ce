/*
 * Maps TraceModel to the TRACE_MODEL table, which has an autoincrement _id column and a PINGBACK
 * text column holding the JSON as a string. bindValues writes an entity into an insert or update
 * statement. The readEntity methods rebuild entities from a cursor, starting at a column offset.
 * JsonObjectConverter turns the JSON object into text and back. After an insert, the new row id is
 * written back into the entity.
 */
package com.dratavia.kidreading.pingback.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.pingback.bean.TraceModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for table "TRACE_MODEL".
 */
public class TraceModelDao extends AbstractDao<TraceModel, Long> {

    public static final String TABLENAME = "TRACE_MODEL";

    /**
     * Properties of entity TraceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 and 1 match the cursor offsets read below, and the bind indexes 1
         * and 2, which are one higher because statement binding starts at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pingback = new Property(1, String.class, "pingback", false, "PINGBACK");
    }

    private final JsonObjectConverter pingbackConverter = new JsonObjectConverter();

    public TraceModelDao(DaoConfig config) {
        super(config);
    }

    public TraceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps ids rising and never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PINGBACK\" TEXT);"); // 1: pingback
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TraceModel entity) {
        // Clearing first stops values left from a previous entity leaking into a reused statement.
        // A null id or pingback stays unbound and is stored as NULL, so SQLite assigns the id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        JSONObject pingback = entity.getPingback();
        if (pingback != null) {
            stmt.bindString(2, pingbackConverter.convertToDatabaseValue(pingback));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TraceModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; _id comes first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TraceModel readEntity(Cursor cursor, int offset) {
        // Stored text that no longer parses as JSON reads back as a null pingback instead of
        // throwing.
        TraceModel entity = new TraceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : pingbackConverter.convertToEntityProperty(cursor.getString(offset + 1)) // pingback
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TraceModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPingback(cursor.isNull(offset + 1) ? null : pingbackConverter.convertToEntityProperty(cursor.getString(offset + 1)));
     }

    @Override
    protected final Long updateKeyAfterInsert(TraceModel entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity so that later updates and deletes
        // find the row; for an INTEGER PRIMARY KEY the rowid is the _id value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TraceModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TraceModel entity) {
        // A null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Stores the pingback JSON object as its text. */
    public static class JsonObjectConverter implements PropertyConverter<JSONObject, String> {
        @Override
        public JSONObject convertToEntityProperty(String databaseValue) {
            // Null maps to null, and malformed JSON also maps to null, so one bad row does not
            // make a whole query fail.
            if (databaseValue == null) {
                return null;
            }
            try {
                return new JSONObject(databaseValue);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public String convertToDatabaseValue(JSONObject entityProperty) {
            // toString gives compact JSON text; a null object is stored as NULL.
            return entityProperty == null ? null : entityProperty.toString();
        }
    }
}
