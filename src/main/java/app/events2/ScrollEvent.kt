/*
 * Scroll gesture data: both motion events and both distances. Only e2 is passed to the wrapper.
 */
package app.events2

import android.view.MotionEvent

internal data class ScrollEvent(
    val e1: MotionEvent?,
    val e2: MotionEvent?,
    val distanceX: Float,
    val distanceY: Float,
) : MotionEventWrapper(e2)
