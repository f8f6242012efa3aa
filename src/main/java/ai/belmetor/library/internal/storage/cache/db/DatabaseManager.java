package ai.belmetor.library.internal.storage.cache.db;

import ai.belmetor.library.internal.storage.cache.dbv2.migration.DbHelper;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the SDK database to the caches that work on a {@link SQLiteDatabaseWrapper}. Each
 * {@link #openDatabase()} is paired with a {@link SQLiteDatabaseWrapper#close()}; the database stays
 * open, as it is the connection that {@code IBGDbManager} works on too, on other threads.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    private DatabaseManager(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public static synchronized void init(SQLiteOpenHelper openHelper) {
        if (instance == null) {
            instance = new DatabaseManager(openHelper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized, call init(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabaseWrapper openDatabase() {
        if (database == null || !database.isOpen()) {
            database = openHelper.getWritableDatabase();
        }
        return new SQLiteDatabaseWrapper(database);
    }

    /**
     * Empties every table of the database.
     */
    public static synchronized void clearAll() {
        if (instance == null) {
            return;
        }
        SQLiteDatabaseWrapper db = instance.openDatabase();
        try {
            for (String table : DbHelper.TABLES) {
                db.delete(table, null, null);
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't clear database tables", e);
        } finally {
            db.close();
        }
    }

    public synchronized boolean deleteDatabase(Context context) {
        openHelper.close();
        database = null;
        return context.deleteDatabase(openHelper.getDatabaseName());
    }
}
