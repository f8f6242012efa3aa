/*
 * Detects a three-finger swipe to the left and turns it into an invocation request. start() builds
 * a gesture detector on the main thread, and touch events then flow through dispatchTouchEvent.
 * That method marks the gesture as three-finger once a move carries at least three pointers. The
 * detector's fling callback fires the listener only if that mark is set and the motion is mostly
 * leftward. stop() drops the detector, so later touches are ignored.
 */
package ai.belmetor.bug.invocation.invoker

import ai.belmetor.bug.invocation.InvocationListener
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import kotlin.math.abs

internal class ThreeFingerSwipeInvoker(
    private val context: Context,
    private val invocationListener: InvocationListener,
) : GestureInvoker<MotionEvent> {
    private var gestureDetector: GestureDetectorCompat? = null
    private var swipeListener: SwipeGestureListener? = null
    /**
     * Set by a qualifying move event and reset after every fling, so each fling is judged on its
     * own gesture.
     */
    var threeFingerTouch: Boolean = false

    @Volatile
    override var isInitialized: Boolean = false
        private set

    @Synchronized
    override fun start() {
        // Setup is deferred to the main thread, so isInitialized stays false until that task has
        // run.
        PoolProvider.postMainThreadTask { initGestureDetector(this) }
    }

    @Synchronized
    override fun stop() {
        swipeListener = null
        gestureDetector = null
        isInitialized = false
    }

    override fun onTouch(params: Any?) {
        dispatchTouchEvent(params as MotionEvent?)
    }

    @Synchronized
    fun dispatchTouchEvent(event: MotionEvent?) {
        gestureDetector?.let {
            event?.run {
                // A move with fewer than three fingers returns before reaching the detector. Down,
                // up and other actions always pass through.
                if (action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_MOVE) {
                    if (pointerCount < SWIPE_FINGERS) return
                    threeFingerTouch = true
                }

                gestureDetector?.onTouchEvent(this)
            }
        }
    }

    /**
     * Start (300,400) to end (100,350) gives 200 horizontal against 50 vertical, which is true. To
     * end (100,650) it gives 200 against 250, which is false.
     */
    private fun detectSwipeLeft(start: MotionEvent?, end: MotionEvent?): Boolean {
        if (start != null && end != null && start.x > end.x) {
            val distanceX = start.x - end.x
            val distanceY = start.y - end.y
            return distanceX >= abs(distanceY)
        }
        return false
    }

    internal companion object {
        private const val SWIPE_FINGERS = 3

        private fun initGestureDetector(invoker: ThreeFingerSwipeInvoker) {
            val context =
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    invoker.context
                } else {
                    BelmetorInternalTrackingDelegate.getInstance().currentActivity
                }
            context?.let {
                try {
                    val listener = invoker.SwipeGestureListener()
                    invoker.swipeListener = listener
                    invoker.gestureDetector = GestureDetectorCompat(context, listener)
                    invoker.isInitialized = true
                } catch (e: Exception) {
                    var message = e.message
                    if (message == null)
                        message = "Couldn't initialize GestureDetector"
                    BelmetorSDKLogger.e("BELMETOR-Core", message, e)
                }
            }
        }
    }

    internal inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float,
        ): Boolean {
            if (detectSwipeLeft(e1, e2) && threeFingerTouch) {
                BelmetorSDKLogger.d("BELMETOR-Core", "Three fingers swiped left, invoking SDK")
                InvocationManager.getInstance().setLastUsedInvoker(this@ThreeFingerSwipeInvoker)
                // The manager records this invoker as last used before the listener is asked to
                // invoke.
                invocationListener.onInvocationRequested()
            }
            threeFingerTouch = false
            return false
        }
    }
}
