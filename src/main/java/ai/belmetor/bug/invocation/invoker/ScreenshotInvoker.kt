/*
 * From Android 14, start builds a registrar whose callback marks this invoker as last used and
 * asks the listener for an invocation. It then keeps that registrar on the activity in front by
 * calling follow on each RESUMED event and once on the main thread. Below Android 14, start
 * registers a content observer for external images instead. stop undoes whichever path start took,
 * and all three methods are synchronized because they share the registrar, the followed activity
 * and the subscription.
 */
package ai.belmetor.bug.invocation.invoker

import ai.belmetor.bug.invocation.InvocationListener
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.library.core.eventbus.CurrentActivityLifeCycleEventBus
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.tracking.ActivityLifeCycleEvent
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.threading.PoolProvider
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.lang.ref.WeakReference

/**
 * Invokes the SDK when the user takes a screenshot: from Android 14 through the platform's screen
 * capture callback on the app's activity in front, before it through the new screenshot images.
 */
internal class ScreenshotInvoker(
    private val context: Context,
    private val listener: InvocationListener,
) : GestureInvoker<Any> {
    private var observer: ScreenshotObserver? = null
    private var registrar: ScreenCaptureRegistrar? = null
    private var followed: WeakReference<Activity>? = null
    private var activityEvents: IBGDisposable? = null

    /**
     * True after start on either path and false again after stop, since each path sets exactly one
     * of these two fields.
     */
    override val isInitialized: Boolean
        get() = observer != null || registrar != null

    @Synchronized
    override fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registrar = ScreenCaptureCallbackRegistrar {
                InvocationManager.getInstance().setLastUsedInvoker(this)
                listener.onInvocationRequested()
            }
            activityEvents = CurrentActivityLifeCycleEventBus.subscribe { if (it == ActivityLifeCycleEvent.RESUMED) follow() }
            // Follows the activity already in front when start runs, without waiting for its next
            // RESUMED event.
            PoolProvider.postMainThreadTask { follow() }
        } else {
            observer = ScreenshotObserver(Handler(Looper.getMainLooper()), context.contentResolver, listener).also {
                context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, it)
            }
        }
    }

    /**
     * Moves the callback to the app's activity now in front.
     */
    @Synchronized
    private fun follow() {
        val registrar = registrar ?: return
        val current = BelmetorInternalTrackingDelegate.getInstance().currentActivity
        // When it is the same activity, or both are null, there is nothing to move, so a repeated
        // RESUMED doesn't register the callback twice.
        if (current === followed?.get()) return
        followed?.get()?.let(registrar::unregisterCallback)
        // With no activity in front, followed becomes null and the callback stays unregistered
        // until the next RESUMED. The weak reference doesn't keep the activity alive.
        followed = current?.let {
            registrar.registerCallback(it)
            WeakReference(it)
        }
    }

    @Synchronized
    override fun stop() {
        activityEvents?.dispose()
        activityEvents = null
        followed?.get()?.let { registrar?.unregisterCallback(it) }
        followed = null
        registrar = null
        observer?.let(context.contentResolver::unregisterContentObserver)
        observer = null
    }
}
