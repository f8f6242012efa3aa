/*
 * Routes the base class's typed read and write through a pluggable strategy, so types without a
 * built-in accessor can be stored.
 */
package ai.belmetor.library.internal.sharedpreferences

import android.content.SharedPreferences

internal abstract class ReadWriteStrategyPreferenceProperty<T>(
    key: String,
    default: T,
    private val propertyAccessStrategy: ReadWriteStrategy<T>,
) : PreferencesProperty<T>(key, default) {

    /**
     * The receiver preferences and editor become the strategy's extension receivers.
     */
    override fun SharedPreferences.get(): T =
        with(propertyAccessStrategy) { get(key, defaultValue) }

    override fun SharedPreferences.Editor.put(value: T): SharedPreferences.Editor =
        with(propertyAccessStrategy) { put(key, value) }

    interface ReadWriteStrategy<T> {
        fun SharedPreferences.get(key: String, defaultValue: T): T
        fun SharedPreferences.Editor.put(key: String, value: T): SharedPreferences.Editor
    }
}
