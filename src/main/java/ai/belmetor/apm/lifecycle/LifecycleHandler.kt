/*
 * Adds the app-launch callbacks to the application through the shared registry, and removes them
 * again. Both calls do nothing when the application context is not an Application.
 */
package ai.belmetor.apm.lifecycle

import ai.belmetor.apm.di.ServiceLocator
import android.app.Application
import android.content.Context

/**
 * Joins the app-launch callbacks to the application's activity lifecycle.
 */
class LifecycleHandler(context: Context, private val isCrossPlatform: Boolean) {
    private val application = context.applicationContext as? Application

    fun register() {
        val app = application ?: return
        ServiceLocator.getLifecycleRegistry()
            .register(app, ServiceLocator.getLifecycleCallbacks(app, isCrossPlatform))
    }

    fun unregister() {
        val app = application ?: return
        ServiceLocator.peekLifecycleCallbacks()?.let { ServiceLocator.getLifecycleRegistry().unregister(app, it) }
    }
}
