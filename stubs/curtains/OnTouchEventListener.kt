// Stand-in for Square's curtains (com.squareup.curtains).
package curtains

import android.view.MotionEvent

/** Sees every touch event a window dispatches, before the window's own callback. */
fun interface OnTouchEventListener {
    fun onTouchEvent(motionEvent: MotionEvent)
}
