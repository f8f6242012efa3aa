package ai.belmetor.library.usersteps

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.interactionstracking.IBGUINode
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.tracking.UserStepsTracker
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Turns the touches of the current activity's window into user steps: a short touch that stays
 * in place is a TAP, a long one a LONG_PRESS, one that moves a FLING. The touched view is found by
 * hit testing the window's views at the touch point.
 */
class TouchStepsRecorder private constructor() {
    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L

    fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                downTime = event.eventTime
            }

            MotionEvent.ACTION_UP -> record(gestureOf(event), downX, downY)
        }
    }

    private fun gestureOf(up: MotionEvent): String = when {
        abs(up.rawX - downX) > TOUCH_SLOP || abs(up.rawY - downY) > TOUCH_SLOP -> "FLING"
        up.eventTime - downTime >= LONG_PRESS_MILLIS -> "LONG_PRESS"
        else -> "TAP"
    }

    private fun record(gesture: String, x: Float, y: Float) {
        val activity = BelmetorInternalTrackingDelegate.getInstance().currentActivity ?: return
        val root = activity.window?.peekDecorView() ?: return
        runCatching {
            @Suppress("UNCHECKED_CAST")
            val target = CoreServiceLocator.targetUILocator.hitTest(root, x, y, gesture) as? Pair<IBGUINode, String>
                ?: return
            val (node, stepType) = target
            UserStepsTracker.getInstance().trackStep(node.asUserStep(stepType, activity))
            CoreServiceLocator.reproStepsProxy.addVisualUserStep(
                stepType, activity.javaClass.simpleName, node, node.asTouchedView(),
            )
        }.onFailure { InstabugCore.reportError(it, "Couldn't record the touch step") }
    }

    companion object {
        private const val TOUCH_SLOP = 24f
        private const val LONG_PRESS_MILLIS = 500L
        private val instance = TouchStepsRecorder()

        @JvmStatic
        fun getInstance(): TouchStepsRecorder = instance
    }
}
