/*
 * Holds state for observing root views: a ViewListenerHolder per registered root, tracked views,
 * pending TouchPointData, and the last timestamp, position and root node. pending is volatile, so
 * writes to it are seen across threads.
 */
package session.replay

import android.graphics.Point
import android.view.View
import java.util.ArrayList
import java.util.HashMap
import window.WindowUtils

internal class ViewObserverRegistry {
    @Volatile
    var pending: Boolean = false
    val listeners = HashMap<View, ViewListenerHolder>()
    var lastTimestamp: Long? = null
    var lastPosition: Point? = null
    var rootNode: ViewNode? = null
    var pendingViews: ArrayList<TouchPointData> = arrayListOf()
    val trackedViews: ArrayList<View> = arrayListOf()

    /**
     * The view always leaves trackedViews. Its pre-draw, layout and touch listeners are detached
     * only if a holder was registered.
     */
    fun unregisterView(rootView: View) {
        trackedViews.remove(rootView)
        listeners[rootView]?.let { holder ->
            val viewTreeObserver = rootView.getViewTreeObserver()
            viewTreeObserver.removeOnPreDrawListener(holder.preDrawListener)
            viewTreeObserver.removeOnGlobalLayoutListener(holder.globalLayoutListener)
            val window = holder.window
            WindowUtils.touchListeners(window).remove(holder.touchListener)
            listeners.remove(rootView)
        }
    }
}
