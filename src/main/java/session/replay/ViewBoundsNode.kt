/*
 * Pairs a view with its optional parent view node and optional bounds.
 */
package session.replay

import android.graphics.Rect
import android.view.View

internal class ViewBoundsNode(
    val view: View,
    val parentNode: ViewNode? = null,
    val bounds: Rect? = null
) : ReplayCallback
