/*
 * Reads and writes untyped preference values by checking the runtime type of the default or the
 * value. It supports String, Float, Int, Long, Boolean and string sets.
 */
package ai.belmetor.library.internal.sharedpreferences

import ai.belmetor.library.internal.sharedpreferences.ReadWriteStrategyPreferenceProperty.ReadWriteStrategy
import android.content.SharedPreferences

internal class DefaultReadWriteStrategy : ReadWriteStrategy<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun SharedPreferences.get(key: String, defaultValue: Any?): Any? {
        // The default picks the accessor. For example, a default of 0 reads with getInt. A null
        // default matches no branch and throws.
        return when (defaultValue) {
            is String -> getString(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            is Int -> getInt(key, defaultValue)
            is Long -> getLong(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            is Set<*> -> getStringSet(key, defaultValue as Set<String>)
            else -> throw UnsupportedOperationException("can't persist non-primitive type")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun SharedPreferences.Editor.put(
        key: String,
        value: Any?,
    ): SharedPreferences.Editor {
        // A value of any other type, including null, writes nothing, but the editor is still
        // returned so the caller's apply goes ahead.
        when (value) {
            is String -> putString(key, value)
            is Float -> putFloat(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is Set<*> -> putStringSet(key, value as Set<String>)
        }
        return this
    }
}
