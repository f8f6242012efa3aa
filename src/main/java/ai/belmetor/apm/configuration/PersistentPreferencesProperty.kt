/*
 * Routes every delegated write to persistValue and every clear to clearPersistedValue, while reads
 * keep the inherited SharedPreferences-backed behavior.
 */
package ai.belmetor.apm.configuration

import android.content.SharedPreferences

import kotlin.reflect.KProperty

internal open class PersistentPreferencesProperty<T>(
    sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: T,
) : SharedPreferencesProperty<T>(sharedPreferences, key, defaultValue) {

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = persistValue(value)

    override fun clear() = clearPersistedValue()
}
