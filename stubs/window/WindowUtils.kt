// Stand-in for Square's curtains (com.squareup.curtains): the Java facade of Window.touchEventInterceptors.
package window

import android.view.Window
import curtains.OnTouchEventListener
import curtains.touchEventInterceptors

object WindowUtils {
    @JvmStatic
    fun touchListeners(window: Window): MutableList<OnTouchEventListener> = window.touchEventInterceptors
}
