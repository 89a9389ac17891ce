// Stand-in for SQLCipher's net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher), whose native
// library cannot load on a JVM. Only the type greenDAO's EncryptedDatabase.rawQuery returns.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
