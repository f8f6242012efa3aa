// Stand-in for Square's curtains (com.squareup.curtains): root-view registry over WindowManagerGlobal.mViews.
package curtains

import android.annotation.SuppressLint
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

/** Tracks the app's root views by swapping WindowManagerGlobal's view list for one that reports changes. */
object Curtains {
    val onRootViewsChangedListeners: MutableList<OnRootViewsChangedListener> = CopyOnWriteArrayList()
        get() {
            swapViews()
            return field
        }

    /** A copy of the root views currently attached to the window manager. */
    val rootViews: List<View>
        get() = swapViews()?.toList() ?: emptyList()

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun swapViews(): ArrayList<View>? =
        try {
            val globalClass = Class.forName("android.view.WindowManagerGlobal")
            val global = globalClass.getMethod("getInstance").invoke(null)
            val field = globalClass.getDeclaredField("mViews").apply { isAccessible = true }
            val current = field.get(global) as ArrayList<View>
            // The window manager may be replaced (a new process state), so the list is checked on each use.
            current as? ListeningViews ?: ListeningViews(current).also { field.set(global, it) }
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
