/*
 * Hands out PersistentPreferencesProperty delegates, all backed by the single SharedPreferences
 * instance given at construction, each keyed by name with a default.
 */
package ai.belmetor.apm.configuration

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty

import android.content.SharedPreferences

internal class PersistentPropertyFactory(private val sharedPreferences: SharedPreferences) : PreferencePropertyFactory {
    override fun <T> createProperty(key: String, defaultValue: T): PreferencesProperty<T> = PersistentPreferencesProperty(sharedPreferences, key, defaultValue)
}
