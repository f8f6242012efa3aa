package ai.belmetor.apm.preferences

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator

import android.content.Context
import android.content.SharedPreferences

/**
 * Provides a [SharedPreferences] instance for the APM module, or null if no application [Context] is available yet.
 */
internal object ApmSharedPreferencesProvider : () -> SharedPreferences? {

    /**
     * Returns null until the application context is available. Nothing is cached here, so every
     * call asks the locator again.
     */
    override fun invoke(): SharedPreferences? = ServiceLocator.getApplicationContext()?.let {
        CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_apm")
    }
}
