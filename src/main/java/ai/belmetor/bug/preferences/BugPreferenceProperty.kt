/*
 * Binds a typed preference property to the bug-reporting SharedPreferences; it has no store to use
 * while BugPreferences returns null.
 */
package ai.belmetor.bug.preferences

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty

import android.content.SharedPreferences

internal class BugPreferenceProperty<T>(key: String, defaultValue: T) : PreferencesProperty<T>(key, defaultValue) {
    override fun getPref(): SharedPreferences? {
        return BugPreferences.getSharedPreferences()
    }
}
