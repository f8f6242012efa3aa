// Stand-in for Square's curtains (com.squareup.curtains): root-view registry over WindowManagerGlobal.mViews.
package curtains

import android.annotation.SuppressLint
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

/** Tracks the app's root views by swapping WindowManagerGlobal's view list for one that reports changes. */
object Curtains {
    val onRootViewsChangedListeners: MutableList<OnRootViewsChangedListener> = CopyOnWriteArrayList()

    private val views: ArrayList<View>? by lazy { swapViews() }

    /** A copy of the root views currently attached to the window manager. */
    val rootViews: List<View>
        get() = views?.toList() ?: emptyList()

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    @Suppress("UNCHECKED_CAST")
    private fun swapViews(): ArrayList<View>? =
        try {
            val globalClass = Class.forName("android.view.WindowManagerGlobal")
            val global = globalClass.getMethod("getInstance").invoke(null)
            val field = globalClass.getDeclaredField("mViews").apply { isAccessible = true }
            val old = field.get(global) as ArrayList<View>
            val listening = ListeningViews(old)
            field.set(global, listening)
            listening
        } catch (e: Throwable) {
            null
        }

    private class ListeningViews(initial: Collection<View>) : ArrayList<View>(initial) {
        override fun add(element: View): Boolean {
            val added = super.add(element)
            onRootViewsChangedListeners.forEach { it.onRootViewsChanged(element, true) }
            return added
        }

        override fun removeAt(index: Int): View {
            val removed = super.removeAt(index)
            onRootViewsChangedListeners.forEach { it.onRootViewsChanged(removed, false) }
            return removed
        }
    }
}
