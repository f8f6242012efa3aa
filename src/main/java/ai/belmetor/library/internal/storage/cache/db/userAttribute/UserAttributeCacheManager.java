/*
 * Keeps one row per attribute key in the user_attributes table, and reads, writes and deletes
 * those rows by key or by type. Every method takes a wrapper from DatabaseManager, does its work
 * and closes the wrapper in finally. openDatabase() is called outside the try, so an uninitialized
 * DatabaseManager throws IllegalStateException out to the caller. Database errors are only logged,
 * and each method then returns null, -1 or nothing. Every public method either holds this class's
 * lock or forwards to one that does, so calls run one at a time.
 */
package ai.belmetor.library.internal.storage.cache.db.userAttribute;

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The user attributes kept in the SDK database. Attributes the app sets have type 0; type 1 marks
 * attributes the app may not change.
 */
public final class UserAttributeCacheManager {
    /**
     * These names must match the user_attributes statement in DbHelper; a name that differs from
     * the schema makes every query below fail, and the failure is only logged.
     */
    static final String TABLE_NAME = "user_attributes";
    static final String COLUMN_KEY = "key";
    static final String COLUMN_VALUE = "value";
    static final String COLUMN_TYPE = "type";
    /**
     * Also the type column's DEFAULT in DbHelper, so a row written without a type counts as this
     * type.
     */
    static final int TYPE_SDK = 0;

    private UserAttributeCacheManager() {
    }

    /**
     * Package-private so that UserAttributesDbHelper reaches the same database in the same way.
     */
    static SQLiteDatabaseWrapper openDatabase() {
        return DatabaseManager.getInstance().openDatabase();
    }

    public static void insert(String key, String value) {
        // Stored as TYPE_SDK, the only type that getSDKUserAttributes() reports.
        insert(key, value, TYPE_SDK);
    }

    public static synchronized void insert(String key, String value, int type) {
        SQLiteDatabaseWrapper db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_VALUE, value);
            values.put(COLUMN_TYPE, type);
            // key is the table's primary key, so the old row is removed first; inserting over it
            // would fail, and SQLiteDatabase.insert would return -1 instead of replacing the row.
            db.delete(TABLE_NAME, COLUMN_KEY + " = ?", new String[]{key});
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't insert user attribute", e);
        } finally {
            db.close();
        }
    }

    public static synchronized String retrieve(String key) {
        SQLiteDatabaseWrapper db = openDatabase();
        try (Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_VALUE}, COLUMN_KEY + " = ?",
                new String[]{key}, null, null, null)) {
            // A missing key, like a failed query, gives null. Because key is the primary key, at
            // most one row can match.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't retrieve user attribute", e);
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * The type of the attribute stored under the key, or -1 when there is none.
     */
    public static synchronized int getType(String key) {
        SQLiteDatabaseWrapper db = openDatabase();
        try (Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_TYPE}, COLUMN_KEY + " = ?",
                new String[]{key}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't read user attribute type", e);
            return -1;
        } finally {
            db.close();
        }
    }

    public static synchronized void deleteByType(int type) {
        SQLiteDatabaseWrapper db = openDatabase();
        try {
            // The type is bound as text, and SQLite applies numeric affinity to it when comparing
            // with the INTEGER column, so "1" matches rows whose type is 1.
            db.delete(TABLE_NAME, COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)});
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't delete user attributes", e);
        } finally {
            db.close();
        }
    }

    public static synchronized void delete(String key) {
        SQLiteDatabaseWrapper db = openDatabase();
        try {
            // A key with no row deletes nothing and is not treated as an error.
            db.delete(TABLE_NAME, COLUMN_KEY + " = ?", new String[]{key});
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't delete user attribute", e);
        } finally {
            db.close();
        }
    }
}
