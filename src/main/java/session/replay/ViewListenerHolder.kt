/*
 * Bundles a window with one pre-draw, one global-layout and one touch listener.
 */
package session.replay

import android.view.ViewTreeObserver
import android.view.Window
import curtains.OnTouchEventListener

internal class ViewListenerHolder(
    val preDrawListener: ViewTreeObserver.OnPreDrawListener,
    val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener,
    val touchListener: OnTouchEventListener,
    val window: Window,
)
