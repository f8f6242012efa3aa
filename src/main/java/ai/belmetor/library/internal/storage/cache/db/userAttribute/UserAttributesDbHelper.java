/*
 * Builds the JSON object that reports carry from the user_attributes rows of type TYPE_SDK, with
 * each attribute key mapped to its value.
 */
package ai.belmetor.library.internal.storage.cache.db.userAttribute;

import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * Reads the user attributes that reports carry.
 */
public final class UserAttributesDbHelper {

    private UserAttributesDbHelper() {
    }

    /**
     * The attributes the app set, as one JSON object string; "{}" when there are none or the
     * database can't be read.
     */
    public static synchronized String getSDKUserAttributes() {
        JSONObject attributes = new JSONObject();
        try {
            // Inside the outer try, so an uninitialized DatabaseManager also ends in "{}" rather
            // than an exception.
            SQLiteDatabaseWrapper db = UserAttributeCacheManager.openDatabase();
            try (Cursor cursor = db.query(UserAttributeCacheManager.TABLE_NAME,
                    new String[]{UserAttributeCacheManager.COLUMN_KEY, UserAttributeCacheManager.COLUMN_VALUE},
                    UserAttributeCacheManager.COLUMN_TYPE + " = ?",
                    new String[]{String.valueOf(UserAttributeCacheManager.TYPE_SDK)}, null, null, null)) {
                // Rows read before an error stay in the result. A null value leaves its key out,
                // and a null key throws JSONException, which ends the loop.
                while (cursor != null && cursor.moveToNext()) {
                    attributes.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't read user attributes", e);
        }
        return attributes.toString();
    }
}
