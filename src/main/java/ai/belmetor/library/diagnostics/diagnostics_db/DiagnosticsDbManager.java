package ai.belmetor.library.diagnostics.diagnostics_db;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.apichecker.ReturnableRunnable;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.util.threading.TaskExecutor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Internal Database Manager to do needed operations (insert,querying,deletion,update,etc..).
 */
public class DiagnosticsDbManager {
    /**
     * Assigned only by the first init call that creates the instance; a helper passed to a later
     * init is ignored.
     */
    public static SQLiteOpenHelper openHelper;
    private static DiagnosticsDbManager instance;
    private final TaskExecutor executor = PoolProvider.getDiagnosticsDatabaseExecutor();
    /**
     * Opened lazily by ensureOpen and reopened whenever it is found closed, for example after
     * deleteDatabase.
     */
    private SQLiteDatabase database;
    /**
     * Null means the setting has not been read yet; once read it is cached for the life of the
     * instance.
     */
    private Boolean transactionEnabled;

    //Private constructor, you can't access this object from another class.
    private DiagnosticsDbManager() {
    }

    // Singleton object of the Database Controller.
    public static synchronized DiagnosticsDbManager getInstance() {
        // The first call creates the instance from the application context, so the SDK must be
        // initialized before any database access.
        if (instance == null) {
            if (Belmetor.getApplicationContext() == null) {
                throw new IllegalStateException("BELMETOR-Core is not initialized, call init(" +
                        "..) method first.");
            }
            init(new DiagnosticsDbOpenHelper(Belmetor.getApplicationContext()));
        }
        return instance;
    }

    /**
     * Only the first call has any effect, so tests or callers can supply their own helper only
     * before getInstance runs.
     */
    public static synchronized void init(DiagnosticsDbOpenHelper openHelper) {
        if (instance == null) {
            instance = new DiagnosticsDbManager();
            DiagnosticsDbManager.openHelper = openHelper;
        }
    }

    /**
     * Checks whether the database connection is open.
     */

    private synchronized boolean isDatabaseOpen() {
        return (database != null && database.isOpen());
    }

    /**
     * Insert data to the given table and returns id of the new row on success or -1 in case of
     * failure.
     *
     * @param tableName   : Table name that which table i want to insert into it.
     * @param nullColHack null column hack
     * @param values      : Parameters data.
     */
    public long insertOrIgnore(final String tableName,
                               final String nullColHack,
                               final IBGContentValues values) {
        // Runs on the diagnostics database executor and blocks for the result. A null result from
        // the executor is reported as -1, the same as a failed insert.
        Long insert = executor.executeAndGet(new ReturnableRunnable<Long>() {
            @Override
            public Long run() {
                // Opening happens outside the try, so the handlers below cover only the insert
                // itself.
                ensureOpen();

                long result = -1;

                try {
                    if (isDatabaseOpen()) {
                        // With CONFLICT_IGNORE a row that violates a constraint is skipped instead
                        // of raising an error.
                        result = database.insertWithOnConflict(tableName, nullColHack, values.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        logMessage("DB insertion with on conflict failed database is not " +
                                "initialized");
                    }
                } catch (Exception e) {
                    IBGDiagnostics.reportNonFatal(e, "DB insertion with on conflict failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB insertion with on conflict failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                } catch (OutOfMemoryError e) {
                    IBGDiagnostics.reportNonFatal(e, "DB insertion with on conflict failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB insertion with on conflict failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                }

                return result;
            }
        });

        // Callers always get -1 for a closed database, a thrown insert or a null from the
        // executor.
        return insert == null ? -1 : insert;
    }

    /**
     * Same as insertOrIgnore, but a conflicting row is replaced instead of skipped.
     */
    public long insertOrReplace(final String tableName,
                                final String nullColHack,
                                final IBGContentValues values) {
        Long insert = executor.executeAndGet(new ReturnableRunnable<Long>() {
            @Override
            public Long run() {
                ensureOpen();

                long result = -1;

                try {
                    if (isDatabaseOpen()) {
                        result = database.insertWithOnConflict(tableName, nullColHack,
                                values.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        logMessage("DB insertion with on conflict replace failed");
                    }
                } catch (Exception e) {
                    IBGDiagnostics.reportNonFatal(e, "DB insertion with on conflict replace failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB insertion with on conflict replace failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                } catch (OutOfMemoryError e) {
                    IBGDiagnostics.reportNonFatal(e, "DB insertion with on conflict replace failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB insertion with on conflict replace failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                }

                return result;
            }
        });

        return insert == null ? -1 : insert;
    }

    /**
     * Unlike the other inserts, a constraint violation throws inside the database call. It is
     * caught below, so callers still only see -1.
     */
    public long insertOrThrow(final String tableName,
                              final String nullColHack,
                              final IBGContentValues values) {
        Long insert = executor.executeAndGet(new ReturnableRunnable<Long>() {
            @Override
            public Long run() {
                ensureOpen();

                long result = -1;

                try {
                    if (isDatabaseOpen()) {
                        result = database.insertOrThrow(tableName, nullColHack, values.toContentValues());
                    } else {
                        logMessage("DB insertion failed, database not initialized");
                    }
                } catch (Exception e) {
                    IBGDiagnostics.reportNonFatal(e, "DB insertion failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB insertion failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                } catch (OutOfMemoryError e) {
                    IBGDiagnostics.reportNonFatal(e, "DB insertion failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB insertion failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                }

                return result;
            }
        });

        return insert == null ? -1 : insert;
    }

    /**
     * Used to update row(s) in Table.
     *
     * @param tableName   Name of the table which row the will be updated in it.
     * @param values      content values Parameter to set new value in the table you inserted its name
     *                    earlier.
     * @param whereClause Filter your new data by this (where clause only included data).
     * @param whereArgs   arguments bound to the where clause.
     * @return number of affected rows inside the specified table, Count will be affected every
     * time your set parameters goes through the where clause, Ex: Table rows = 3,
     * whereClause= Column_xx = 'AA' , new Value = 'BB' then affected rows = 3 .
     */
    public int update(final String tableName,
                      final IBGContentValues values,
                      final String whereClause,
                      final List whereArgs) {

        // Returns -1 when the database is closed or the update throws, and 0 only when the
        // executor returns null.
        Integer affectedRows = executor.executeAndGet(new ReturnableRunnable<Integer>() {
            @Override
            public Integer run() {
                ensureOpen();

                int result = -1;

                try {
                    if (isDatabaseOpen()) {
                        result = database.update(tableName, values.toContentValues(),
                                whereClause, IBGWhereArg.argsListToStringArray(whereArgs));
                    } else {
                        logMessage("DB update failed");
                    }
                } catch (Exception e) {
                    IBGDiagnostics.reportNonFatal(e, "DB update failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB update failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                } catch (OutOfMemoryError e) {
                    IBGDiagnostics.reportNonFatal(e, "DB update failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB update failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                }

                return result;
            }
        });

        return affectedRows == null ? 0 : affectedRows;
    }

    /**
     * Used to delete row(s) in Table.
     *
     * @param tableName   Name of the table which row the will be deleted in it.
     * @param whereClause Filter rows data by this (where clause only included data).
     * @param whereArgs   arguments bound to the where clause.
     * @return number of affected rows inside the specified table, Count will be affected every
     * time your set parameters goes through the where clause, Ex: Table rows = 3,
     * whereClause= Column_xx = 'AA'  then affected rows = 3 .
     */
    public int delete(final String tableName,
                      final String whereClause,
                      final List whereArgs) {

        // Every failure path returns 0 here, so callers cannot tell a failure from a clause that
        // matched no rows.
        Integer affectedRows = executor.executeAndGet(new ReturnableRunnable<Integer>() {
            @Override
            public Integer run() {
                ensureOpen();

                int result = 0;

                try {
                    if (isDatabaseOpen()) {
                        // A null whereClause deletes every row in the table.
                        result = database.delete(tableName, whereClause, IBGWhereArg.argsListToStringArray(whereArgs));
                    } else {
                        logMessage("DB deletion failed");
                    }
                } catch (Exception e) {
                    IBGDiagnostics.reportNonFatal(e, "DB deletion failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB deletion failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                } catch (OutOfMemoryError e) {
                    IBGDiagnostics.reportNonFatal(e, "DB deletion failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB deletion failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                }

                return result;
            }
        });

        return affectedRows == null ? 0 : affectedRows;
    }

    /**
     * Execute parameterized query
     *
     * @param sql      the parameterized sql
     * @param bindArgs binding arguments
     */
    public void execSql(final String sql,
                        final Object[] bindArgs) {
        // Queued without waiting and without a result, so callers cannot tell whether the
        // statement ran. Errors are only reported and logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ensureOpen();

                try {
                    if (isDatabaseOpen()) {
                        database.execSQL(sql, bindArgs);
                    } else {
                        logMessage("DB execution a parameterized sql " +
                                "failed");
                    }
                } catch (Exception e) {
                    IBGDiagnostics.reportNonFatal(e, "DB execution a parameterized sql " +
                            "failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB execution a parameterized sql " +
                            "failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                } catch (OutOfMemoryError e) {
                    IBGDiagnostics.reportNonFatal(e, "DB execution a parameterized sql " +
                            "failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB execution a parameterized sql " +
                            "failed due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                }

            }
        });
    }

    /**
     * This method query data from the database depending on the method parameters.
     *
     * @param tableName    Name of the table you want to query from; it can't be null.
     * @param columns      Names of columns you want to query from, null mean all columns.
     * @param selection    The row(s) to update, formatted as an SQL WHERE clause (excluding the WHERE itself) null mean no filter, Passing null will return all rows.
     * @param selectionArg Nullable and null-terminated array of bind values of the "whereClause" that are bound to their respective conditions in "whereClause".
     * @param groupBy      A filter declaring how to group rows, formatted as an SQL GROUP BY clause (excluding the GROUP BY itself). Passing null will cause the rows to not be grouped.
     * @param having       A filter declare which row groups to include in the cursor, if row grouping is being used, formatted as an SQL HAVING clause (excluding the HAVING itself). Passing null will cause all row groups to be included, and is required when row grouping is not being used.
     * @param orderBy      A filter declaring how to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return IBGCursor wrapping the query result, or null on failure
     */
    public IBGCursor query(final String tableName,
                           final String[] columns,
                           final String selection,
                           final List selectionArg,
                           final String groupBy,
                           final String having,
                           final String orderBy) {

        // The cursor is built on the executor thread and handed back. Callers get null when the
        // database is closed or the query fails.
        return executor.executeAndGet(new ReturnableRunnable<IBGCursor>() {
            @Override
            public IBGCursor run() {
                ensureOpen();

                try {
                    if (isDatabaseOpen()) {
                        return new IBGCursor(database
                                .query(tableName, columns, selection,
                                        IBGWhereArg.argsListToStringArray(selectionArg), groupBy,
                                        having, orderBy));
                    } else {
                        logMessage("DB query faile");
                    }
                } catch (Exception e) {
                    IBGDiagnostics.reportNonFatal(e, "DB query failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB query faile due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                } catch (OutOfMemoryError e) {
                    IBGDiagnostics.reportNonFatal(e, "DB query failed: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                    logMessage("DB query faile due to: " + e.getMessage() +
                            Arrays.toString(e.getStackTrace()));
                }

                return null;
            }
        });
    }

    /**
     * Used to begin transaction to execute multiple queries.
     */
    public synchronized void beginTransaction() {
        // Runs on the calling thread rather than the executor. It is synchronized with ensureOpen
        // and the other helpers, but not with queued executor work.
        ensureOpen();
        try {
            if (isDatabaseOpen()) {
                // When transactions are disabled this does nothing, and operations between begin
                // and end run as separate statements.
                if (isTransactionEnabled()) {
                    database.beginTransaction();
                }
            } else {
                logMessage("DB transaction failed");
            }
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatal(e, "DB transaction failed: " + e.getMessage());
            logMessage("DB transaction failed due to:" + e.getMessage());
        } catch (OutOfMemoryError e) {
            IBGDiagnostics.reportNonFatal(e, "DB transaction failed: " + e.getMessage());
            logMessage("DB transaction failed due to: " + e.getMessage());
        }
    }

    /**
     * Used to end transaction
     * should be called after: beginTransaction() , MoveToFirst();
     */
    public synchronized void endTransaction() {
        // Does not call ensureOpen. If the database was closed after beginTransaction, this only
        // logs.
        try {
            if (isDatabaseOpen()) {
                // Checks the same cached flag as beginTransaction so that a begin and its end stay
                // paired.
                if (isTransactionEnabled()) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            } else {
                logMessage("DB end transaction not successful");
            }
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatal(e, "DB end transaction not successful due to: " + e.getMessage());
            logMessage("DB end transaction not successful due to: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            IBGDiagnostics.reportNonFatal(e, "DB end transaction not successful due to: " + e.getMessage());
            logMessage("DB end transaction not successful due to: " + e.getMessage());
        }
    }

    /**
     * When the database is null or closed, the given message is dropped and a generic notice is
     * logged instead.
     */
    private synchronized void logMessage(String message) {
        if (database == null) {
            // no uninitialized database access
            BelmetorSDKLogger.p("BELMETOR-Core", "Attempted to do operation on an uninitialized database. Falling back silently");
            return;
        }
        if (!database.isOpen()) {
            // no closed database access
            BelmetorSDKLogger.p("BELMETOR-Core", "Attempted to do operation on a closed database. Falling back silently");
            return;
        }

        BelmetorSDKLogger.p("BELMETOR-Core", message);
    }

    /**
     * Deletes the whole database
     *
     * @param context the context to perform the deletion
     * @return true if operated successfully, false otherwise
     */
    public synchronized boolean deleteDatabase(Context context) {
        // Closing the helper first releases the open connection before the file is removed. The
        // stale database field is later seen as closed, so ensureOpen asks the helper for a new
        // one.
        openHelper.close();

        return context.deleteDatabase(openHelper.getDatabaseName());
    }

    private synchronized boolean isTransactionEnabled() {
        // If there is no application context yet, nothing is cached and the setting is read again
        // on the next call.
        if (transactionEnabled == null && Belmetor.getApplicationContext() != null) {
            transactionEnabled = !InstabugCore.isDatabaseTransactionDisabled();
        }

        // Transactions are disabled when the setting could not be read
        return transactionEnabled != null ? transactionEnabled : false; // Transactions are disabled when the setting could not be read
    }

    private synchronized void ensureOpen() {
        // Any failure from getWritableDatabase propagates to the caller, since no caller wraps
        // ensureOpen in its try.
        if (database == null || !(database.isOpen())) {
            database = openHelper.getWritableDatabase();
        }
    }
}
