// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (net.zetetic:android-database-sqlcipher),
// whose native library cannot load on a JVM. It does the database work through Android's own
// android.database.sqlite.SQLiteDatabase (as Robolectric runs it), unencrypted. Only the members greenDAO's
// SqlCipherEncryptedHelper / EncryptedDatabase call.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    /** Same role as SQLCipher's cursor factory parameter; greenDAO passes null. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase raw;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase raw) {
        this.raw = raw;
    }

    /** Nothing to load: no native library. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        raw.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        raw.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new WrappedCursor(raw.rawQuery(sql, selectionArgs));
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(raw.compileStatement(sql));
    }

    public void beginTransaction() {
        raw.beginTransaction();
    }

    public void endTransaction() {
        raw.endTransaction();
    }

    public void setTransactionSuccessful() {
        raw.setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return raw.inTransaction();
    }

    public boolean isDbLockedByCurrentThread() {
        return raw.isDbLockedByCurrentThread();
    }

    public boolean isOpen() {
        return raw.isOpen();
    }

    public void close() {
        raw.close();
    }

    private static final class WrappedCursor extends android.database.CursorWrapper implements net.sqlcipher.Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
