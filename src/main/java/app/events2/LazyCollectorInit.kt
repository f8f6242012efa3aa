/*
 * When invoked, registers activity lifecycle callbacks with the Application and returns that same
 * object, so it can later be passed to unregisterActivityLifecycleCallbacks. On each resume, the
 * activity window's Window.Callback is replaced by a dynamic proxy. The proxy feeds every
 * dispatchTouchEvent to a GestureDetector bound to collector, then forwards the call to the
 * original callback. Proxy.isProxyClass matches any dynamic proxy, so a callback already wrapped
 * by other code is also left as it is.
 */
package app.events2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Window
import java.lang.reflect.Proxy

/**
 * Routes the touches of every resumed activity through a GestureDetector that reports to
 * collector, by wrapping the activity window's callback; done once, on first access.
 */
class LazyCollectorInit(
    private val context: Context,
    private val collector: ForegroundEventCollector,
) : () -> Application.ActivityLifecycleCallbacks {
    override fun invoke(): Application.ActivityLifecycleCallbacks {
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            // Only resume is handled, so an activity is checked each time it comes back to the
            // front, and the proxy check in track turns repeat visits into no-ops.
            override fun onActivityResumed(activity: Activity) = track(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(callbacks)
        return callbacks
    }

    private fun track(activity: Activity) {
        // With no window or no callback yet there is nothing to wrap; the next resume tries again.
        val window = activity.window ?: return
        val original = window.callback ?: return
        // A window is wrapped once; its own callback keeps handling every call.
        if (Proxy.isProxyClass(original.javaClass)) return
        // One detector per window, with the activity as its context and collector as its listener,
        // so gestures from all tracked activities reach the same collector.
        val detector = GestureDetector(activity, collector)
        window.callback = Proxy.newProxyInstance(
            Window.Callback::class.java.classLoader,
            arrayOf(Window.Callback::class.java),
        ) { _, method, args ->
            if (method.name == "dispatchTouchEvent") {
                // Any exception from the detector is swallowed, so a detector failure does not
                // stop the touch from reaching the app.
                runCatching { detector.onTouchEvent(args[0] as MotionEvent) }
            }
            // Every method, dispatchTouchEvent included, goes on to the original callback and its
            // result is returned; args is null for methods without parameters, hence the empty
            // array.
            method.invoke(original, *(args ?: emptyArray()))
        } as Window.Callback
    }
}
