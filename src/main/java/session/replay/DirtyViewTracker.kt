/*
 * Records which views in a root's tree were dirty just before each draw pass. On each pre-draw the
 * set is cleared and the tree is walked again, so it holds only the latest pass.
 */
package session.replay

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.children
import java.lang.ref.WeakReference

internal class DirtyViewTracker(rootView: View) : ViewTreeObserver.OnPreDrawListener {

    val rootViewRef = WeakReference(rootView)
    val dirtyViewIds = mutableSetOf<Int>()

    fun collectDirtyViews(view: View) {
        if (view.isDirty) {
            dirtyViewIds.add(view.hashCode())
        }
        if (view is ViewGroup) {
            view.children.forEach { collectDirtyViews(it) }
        }
    }

    override fun onPreDraw(): Boolean {
        dirtyViewIds.clear()
        rootViewRef.get()?.let { collectDirtyViews(it) }
        // Returning true lets the draw pass go ahead.
        return true
    }
}
