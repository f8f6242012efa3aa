/*
 * Binds the library's preference property to a fixed SharedPreferences instance, so getPref never
 * returns null even though its signature allows it.
 */
package ai.belmetor.apm.configuration

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty

import android.content.SharedPreferences

internal open class SharedPreferencesProperty<T>(
    private val sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: T,
) : PreferencesProperty<T>(key, defaultValue) {

    override fun getPref(): SharedPreferences? = sharedPreferences
}
