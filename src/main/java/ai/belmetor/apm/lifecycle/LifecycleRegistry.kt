/*
 * Wraps the platform's lifecycle registration in a set held under one lock.
 */
package ai.belmetor.apm.lifecycle

import android.app.Application

/**
 * Keeps each activity callback registered with the application at most once.
 */
class LifecycleRegistry {
    private val registered = HashSet<Application.ActivityLifecycleCallbacks>()

    @Synchronized
    fun register(application: Application, callbacks: Application.ActivityLifecycleCallbacks) {
        // add returns false for callbacks already in the set, judged by their equals, so they are
        // never registered with the application twice.
        if (registered.add(callbacks)) application.registerActivityLifecycleCallbacks(callbacks)
    }

    @Synchronized
    fun unregister(application: Application, callbacks: Application.ActivityLifecycleCallbacks) {
        // Callbacks this registry never added are not passed to the platform.
        if (registered.remove(callbacks)) application.unregisterActivityLifecycleCallbacks(callbacks)
    }
}
