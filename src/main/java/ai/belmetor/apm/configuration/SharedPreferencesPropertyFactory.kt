/*
 * Produces plain SharedPreferencesProperty delegates over one preferences instance; unlike
 * PersistentPropertyFactory, writes and clears keep the inherited behavior.
 */
package ai.belmetor.apm.configuration

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty

import android.content.SharedPreferences

internal class SharedPreferencesPropertyFactory(private val sharedPreferences: SharedPreferences) : PreferencePropertyFactory {
    override fun <T> createProperty(key: String, defaultValue: T): PreferencesProperty<T> = SharedPreferencesProperty(sharedPreferences, key, defaultValue)
}
