/*
 * Maps a child index to the result of traversing that child one level deeper; the view must be a
 * ViewGroup or the cast throws.
 */
package session.replay

import android.view.View
import android.view.ViewGroup
import com.amplitude.android.sessionreplay.SessionReplayInternal

class ChildViewTraverser(
    private val view: View,
    private val depth: Int,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        SessionReplayInternal.`logViewHierarchy$traverseViewHierarchy`(
            (view as ViewGroup).getChildAt(index),
            depth + 1,
        )
}
