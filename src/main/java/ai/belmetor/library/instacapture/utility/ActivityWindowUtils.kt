@file:JvmName("ActivityWindowUtils")

package ai.belmetor.library.instacapture.utility

import android.app.Activity
import android.graphics.Rect

/**
 * Bounds of the window's root view in window coordinates, or null when the
 * decor view is not available yet or the lookup fails.
 */
fun Activity.getWindowRootRect(): Rect? {
    return runCatching {
        // peekDecorView never creates the decor view, so this returns null early instead of
        // forcing window setup.
        window?.peekDecorView()?.rootView?.let { rootView ->
            val location = IntArray(2)
            rootView.getLocationInWindow(location)
            val x = location[0]
            val y = location[1]
            Rect(x, y, x + rootView.width, y + rootView.height)
        }
    }.getOrNull()
}
