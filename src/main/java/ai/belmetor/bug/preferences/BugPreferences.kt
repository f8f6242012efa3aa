/*
 * Opens the bug-reporting SharedPreferences lazily, and turns a key/default pair into a
 * BugPreferenceProperty backed by them. The preferences are null when Belmetor has no application
 * context yet.
 */
package ai.belmetor.bug.preferences

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.util.nullRetryLazy

import android.content.SharedPreferences

import kotlin.Lazy

import kotlin.Pair

internal object BugPreferences {
    private val sharedPreferencesLazy: Lazy<SharedPreferences?> =
        nullRetryLazy {
            Belmetor.getApplicationContext()?.let {
                CoreServiceLocator.getInstabugSharedPreferences(
                    it,
                    "instabug_bug_reporting",
                )
            }
        }

    @JvmStatic
    fun getSharedPreferences(): SharedPreferences? = sharedPreferencesLazy.value

    @JvmStatic
    fun <T> create(keyValue: Pair<String, T>): BugPreferenceProperty<T> = BugPreferenceProperty(key = keyValue.first, defaultValue = keyValue.second)
}
