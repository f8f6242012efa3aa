/*
 * Collects a row's column values together with a per-column encryption flag, then turns the values
 * into an Android ContentValues for IBGDbManager's insert and update calls. Both maps are
 * LinkedHashMaps keyed by column. Putting a column again replaces its value and its flag but keeps
 * the column's first position, and toContentValues() emits the columns in that order.
 */
package ai.belmetor.library.internal.storage.cache.dbv2;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Column values of a row of the SDK databases, each with whether its column is stored encrypted
 * (see {@link IBGWhereArg}: values are stored as given on the API levels the SDK runs on).
 */
public class IBGContentValues {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Boolean> encrypted = new LinkedHashMap<>();

    public void put(String key, String value, boolean isEncrypted) {
        putValue(key, value, isEncrypted);
    }

    public void put(String key, Long value, boolean isEncrypted) {
        putValue(key, value, isEncrypted);
    }

    public void put(String key, Integer value, boolean isEncrypted) {
        putValue(key, value, isEncrypted);
    }

    public void put(String key, Double value, boolean isEncrypted) {
        putValue(key, value, isEncrypted);
    }

    public void put(String key, Boolean value, boolean isEncrypted) {
        putValue(key, value, isEncrypted);
    }

    private void putValue(String key, Object value, boolean isEncrypted) {
        values.put(key, value);
        encrypted.put(key, isEncrypted);
    }

    public boolean isEncrypted(String key) {
        // A column that was never put gives false, because encrypted.get returns null for it.
        return Boolean.TRUE.equals(encrypted.get(key));
    }

    /**
     * Builds a new ContentValues on each call and does not read the flags, so values go in as
     * given. For example, put("a", "x", true) followed by put("b", (String) null, false) yields a
     * = x and b = NULL.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // A null from any put overload becomes SQL NULL. The overloads accept only these five
            // types, so every non-null value matches one branch.
            if (value == null) {
                contentValues.putNull(entry.getKey());
            } else if (value instanceof String) {
                contentValues.put(entry.getKey(), (String) value);
            } else if (value instanceof Long) {
                contentValues.put(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                contentValues.put(entry.getKey(), (Integer) value);
            } else if (value instanceof Double) {
                contentValues.put(entry.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                contentValues.put(entry.getKey(), (Boolean) value);
            }
        }
        return contentValues;
    }
}
