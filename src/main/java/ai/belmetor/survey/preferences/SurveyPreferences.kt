package ai.belmetor.survey.preferences

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.util.nullRetryLazy
import android.content.SharedPreferences

/**
 * Null while Belmetor has no application context, so callers must handle missing preferences.
 */
private val sharedPreferencesLazy: Lazy<SharedPreferences?> =
    nullRetryLazy {
        Belmetor.getApplicationContext()?.let {
            CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_survey")
        }
    }

val sharedPreferences: SharedPreferences?
    get() {
        return sharedPreferencesLazy.value
    }
