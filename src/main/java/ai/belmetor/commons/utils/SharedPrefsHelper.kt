/*
 * Null-tolerant access to SharedPreferences. Each getter falls back to the caller's default when
 * the preferences object is null, and the setter does nothing in that case, so callers never need
 * their own null checks.
 */
package ai.belmetor.commons.utils

import android.content.SharedPreferences

/**
 * a helper class to facilitate getting key-value pairs from shared preferences
 */
object SharedPrefsHelper {

    fun getBoolean(key: String, default: Boolean, preferences: SharedPreferences?): Boolean {
        return if (preferences != null) {
            preferences.getBoolean(key, default)
        } else {
            default
        }
    }

    fun getLong(key: String, default: Long, preferences: SharedPreferences?): Long {
        return if (preferences != null) {
            preferences.getLong(key, default)
        } else {
            default
        }
    }

    fun getFloat(key: String, default: Float, preferences: SharedPreferences?): Float {
        return if (preferences != null) {
            preferences.getFloat(key, default)
        } else {
            default
        }
    }

    fun setBoolean(key: String, value: Boolean, preferences: SharedPreferences?) {
        preferences?.edit()?.apply {
            putBoolean(key, value)
            // apply() writes asynchronously, so the value is visible to readers of this instance
            // at once but reaches disk later.
            apply()
        }
    }
}
