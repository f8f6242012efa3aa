/*
 * Holds one lazily opened writable connection from the SQLiteOpenHelper given to the first init()
 * call, and runs inserts, updates, deletes, raw SQL, queries and transaction steps on it. init()
 * must run before getInstance(), which throws otherwise. Every instance operation runs under the
 * instance's lock; the seven-argument query gets the lock through the eight-argument one. Because
 * OutOfMemoryError is caught as well, a failure never reaches the caller as a throwable and shows
 * only in the return value and the log.
 */
package ai.belmetor.library.internal.storage.cache.dbv2;

import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The SDK's main database (schema in {@link ai.belmetor.library.internal.storage.cache.dbv2.migration.DbHelper}).
 * Every operation opens the database when needed; failures are logged and give -1, 0 or null.
 */
public class IBGDbManager {
    private static final String TAG = "BELMETOR-Core";
    /**
     * Set once, by the first init(); deleteDatabase() does not clear it.
     */
    private static IBGDbManager instance;
    private final SQLiteOpenHelper openHelper;
    /**
     * The cached connection: null before first use and again after deleteDatabase().
     */
    private SQLiteDatabase database;

    private IBGDbManager(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public static synchronized IBGDbManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BELMETOR-Core is not initialized, call init(..) method first.");
        }
        return instance;
    }

    public static synchronized void init(SQLiteOpenHelper openHelper) {
        if (instance == null) {
            // A later init() with another helper is ignored, and the first helper stays in use.
            instance = new IBGDbManager(openHelper);
        }
    }

    private synchronized SQLiteDatabase ensureOpen() {
        // Reopens when the connection is null or was closed, for example by openHelper.close().
        // getWritableDatabase() runs the helper's onCreate or onUpgrade on open, and if it throws,
        // the calling method's catch handles it.
        if (database == null || !database.isOpen()) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized long insert(String tableName, String nullColumnHack, IBGContentValues values) {
        try {
            // Returns the new row id. A -1 comes either from SQLiteDatabase reporting a failed
            // insert or from the catch below.
            return ensureOpen().insert(tableName, nullColumnHack, values.toContentValues());
        } catch (Exception | OutOfMemoryError e) {
            logError("DB insertion failed", e);
            return -1;
        }
    }

    public synchronized long insertWithOnConflictReplace(String tableName, String nullColumnHack,
                                                         IBGContentValues values) {
        try {
            // CONFLICT_REPLACE deletes any row that clashes on a primary or unique key before
            // inserting. In a table with no such key, such as fatal_hangs_table, it just adds a
            // row.
            return ensureOpen().insertWithOnConflict(tableName, nullColumnHack, values.toContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception | OutOfMemoryError e) {
            logError("DB insertion with on conflict replace failed", e);
            return -1;
        }
    }

    public synchronized int update(String tableName, IBGContentValues values, String whereClause,
                                   List<IBGWhereArg> whereArgs) {
        try {
            // Returns the number of rows changed; 0 also stands for failure, so no match and an
            // error look the same. A null or empty whereArgs list binds no arguments.
            return ensureOpen().update(tableName, values.toContentValues(), whereClause,
                    IBGWhereArg.argsListToStringArray(whereArgs));
        } catch (Exception | OutOfMemoryError e) {
            logError("DB update failed", e);
            return 0;
        }
    }

    public synchronized int delete(String tableName, String whereClause,
                                   List<IBGWhereArg> whereArgs) {
        try {
            return ensureOpen().delete(tableName, whereClause, IBGWhereArg.argsListToStringArray(whereArgs));
        } catch (Exception | OutOfMemoryError e) {
            logError("DB deletion failed", e);
            return 0;
        }
    }

    public synchronized void execSQL(String sql) {
        try {
            ensureOpen().execSQL(sql);
        } catch (Exception | OutOfMemoryError e) {
            logError("DB execution of sql failed", e);
        }
    }

    public synchronized void execSQL(String sql, Object[] bindArgs) {
        try {
            ensureOpen().execSQL(sql, bindArgs);
        } catch (Exception | OutOfMemoryError e) {
            logError("DB execution of a parameterized sql failed", e);
        }
    }

    public IBGCursor query(String tableName, String[] columns, String selection,
                           List<IBGWhereArg> selectionArgs, String groupBy,
                           String having, String orderBy) {
        // A null limit means the query has no LIMIT clause.
        return query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public synchronized IBGCursor query(String tableName, String[] columns, String selection,
                                        List<IBGWhereArg> selectionArgs, String groupBy,
                                        String having, String orderBy,
                                        String limit) {
        try {
            // The caller owns the cursor and must close it; null is returned only when the query
            // threw here.
            return new IBGCursor(ensureOpen().query(tableName, columns, selection,
                    IBGWhereArg.argsListToStringArray(selectionArgs), groupBy, having, orderBy, limit));
        } catch (Exception | OutOfMemoryError e) {
            logError("DB query failed", e);
            return null;
        }
    }

    public synchronized void beginTransaction() {
        try {
            // Begin, mark and end are separate locked calls, so callers run beginTransaction(),
            // their work, setTransactionSuccessful() and then endTransaction() in finally. Ending
            // without the mark rolls the work back.
            ensureOpen().beginTransaction();
        } catch (Exception | OutOfMemoryError e) {
            logError("DB transaction failed", e);
        }
    }

    public synchronized void setTransactionSuccessful() {
        try {
            ensureOpen().setTransactionSuccessful();
        } catch (Exception | OutOfMemoryError e) {
            logError("DB transaction failed", e);
        }
    }

    public synchronized void endTransaction() {
        try {
            ensureOpen().endTransaction();
        } catch (Exception | OutOfMemoryError e) {
            logError("DB end transaction not successful", e);
        }
    }

    public synchronized boolean deleteDatabase(Context context) {
        // Closing the helper first means no open connection remains when the file is deleted.
        // Clearing database makes the next ensureOpen() open a new connection, which the helper
        // creates on a new file. Returns whether the file was deleted.
        openHelper.close();
        database = null;
        return context.deleteDatabase(openHelper.getDatabaseName());
    }

    private void logError(String message, Throwable e) {
        // A throwable with no message logs as "... due to: null"; the throwable itself is still
        // passed to the logger.
        BelmetorSDKLogger.e(TAG, message + " due to: " + e.getMessage(), e);
    }
}
