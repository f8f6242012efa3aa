// Stand-in for Square's curtains (com.squareup.curtains).
package curtains

import android.view.View

/** Told when a root view is attached to (added = true) or detached from the window manager. */
fun interface OnRootViewsChangedListener {
    fun onRootViewsChanged(view: View, added: Boolean)
}
