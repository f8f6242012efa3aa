package app.events2

import android.view.MotionEvent

internal class TapEvent(e: MotionEvent?) : MotionEventWrapper(e)

internal class DoubleTapEvent(e: MotionEvent?) : MotionEventWrapper(e)

internal class LongPressEvent(e: MotionEvent?) : MotionEventWrapper(e)

/**
 * Only e2 goes to the wrapper, as for ScrollEvent.
 */
internal class FlingEvent(
    val e1: MotionEvent?,
    val e2: MotionEvent?,
    val velocityX: Float,
    val velocityY: Float,
) : MotionEventWrapper(e2)
