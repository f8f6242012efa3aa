/*
 * Function object that hands one ViewNode child to SessionReplayInternal's hierarchy traversal,
 * one level deeper at depth + 1.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

class ChildTraverser(
    val depth: Int,
) : (ViewNode) -> Any? {
    override fun invoke(child: ViewNode): Any? =
        SessionReplayInternal.`logRRMobileViewNodeHierarchy$traverseNode`(child, depth + 1)
}
