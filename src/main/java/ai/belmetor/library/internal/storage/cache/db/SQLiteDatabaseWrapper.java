/*
 * Passes each call straight through to the SQLiteDatabase it was built with, adding no locking or
 * error handling, so failures reach the caller. Callers get one from
 * DatabaseManager.openDatabase(), run their statements and call close() in a finally block.
 */
package ai.belmetor.library.internal.storage.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One user's handle on the SDK database, from {@link DatabaseManager#openDatabase()} until
 * {@link #close()}.
 */
public class SQLiteDatabaseWrapper {
    /**
     * The connection DatabaseManager holds, shared with every other wrapper it hands out while
     * that connection stays open.
     */
    private final SQLiteDatabase database;

    /**
     * Package-private, so wrappers come only from code in this package, such as
     * DatabaseManager.openDatabase().
     */
    SQLiteDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase reports a failed insert, such as one
        // on a duplicate primary key.
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // A null whereClause removes every row of the table, which is how
        // DatabaseManager.clearAll() empties each table.
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy) {
        // The caller owns the returned cursor and must close it, as UserAttributeCacheManager does
        // with try-with-resources.
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public void beginTransaction() {
        // Pair with endTransaction() in a finally block; the changes are committed only if
        // setTransactionSuccessful() ran in between, otherwise they roll back.
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /** Ends this user's handle; the shared connection stays open (see {@link DatabaseManager}). */
    public void close() {
    }
}
