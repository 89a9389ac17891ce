// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement (net.zetetic:android-database-sqlcipher),
// whose native library cannot load on a JVM. Delegates to android.database.sqlite.SQLiteStatement; only
// the members greenDAO's EncryptedDatabaseStatement calls.
package net.sqlcipher.database;

/**
 * Passes each call to the wrapped Android statement; the package-private constructor means only
 * SQLiteDatabase.compileStatement builds one.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement raw;

    SQLiteStatement(android.database.sqlite.SQLiteStatement raw) {
        this.raw = raw;
    }

    public void execute() {
        raw.execute();
    }

    public long executeInsert() {
        return raw.executeInsert();
    }

    public long simpleQueryForLong() {
        return raw.simpleQueryForLong();
    }

    public void bindNull(int index) {
        raw.bindNull(index);
    }

    public void bindLong(int index, long value) {
        raw.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        raw.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        raw.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        raw.bindBlob(index, value);
    }

    public void clearBindings() {
        raw.clearBindings();
    }

    public void close() {
        raw.close();
    }
}
