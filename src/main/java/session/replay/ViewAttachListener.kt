package session.replay

import android.view.View

/**
 * Adds [tracker] as a pre-draw listener once [view] is attached, then stops listening.
 */
internal class ViewAttachListener(
    private val view: View,
    private val tracker: DirtyViewTracker,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        view.removeOnAttachStateChangeListener(this)
        view.viewTreeObserver.addOnPreDrawListener(tracker)
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
