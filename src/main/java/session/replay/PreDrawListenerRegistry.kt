/*
 * Keeps one DirtyViewTracker per ViewTreeObserver and removes a view's id from that tracker's
 * dirty set, returning whether the id was present. The first call for an observer creates its
 * tracker. It registers the tracker as a pre-draw listener right away if the view is attached, and
 * otherwise through a ViewAttachListener.
 */
package session.replay

import android.view.View

internal class PreDrawListenerRegistry {
    // One tracker per ViewTreeObserver, keyed by the observer's hash code.
    @JvmField
    val listeners = LinkedHashMap<Int, DirtyViewTracker>()

    fun removeView(view: View): Boolean {
        val globalLayoutListener =
            listeners.getOrPut(
                view.viewTreeObserver.hashCode(),
                {
                    val newListener = DirtyViewTracker(view)
                    // A detached view's ViewTreeObserver can be a temporary one that Android
                    // merges on attach, so registration waits for attach.
                    if (view.isAttachedToWindow) {
                        view.viewTreeObserver.addOnPreDrawListener(newListener)
                    } else {
                        val attachListener =
                            ViewAttachListener(view, newListener)
                        view.addOnAttachStateChangeListener(attachListener)
                    }
                    if (!view.isAttachedToWindow) {
                        view.viewTreeObserver.removeOnPreDrawListener(newListener)
                        listeners.remove(view.viewTreeObserver.hashCode())
                    } else {
                        val detacher =
                            PreDrawDetacher(view, newListener, this, view.viewTreeObserver.hashCode())
                        view.addOnAttachStateChangeListener(detacher)
                    }
                    newListener
                },
            )
        // The lookup uses the view's hashCode, the same kind of id the tracker's dirty set holds.
        return globalLayoutListener.dirtyViewIds.remove(view.hashCode())
    }
}
