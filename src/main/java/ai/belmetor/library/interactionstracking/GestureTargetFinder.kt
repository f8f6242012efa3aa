package ai.belmetor.library.interactionstracking

import android.view.View

/**
 * Responsible for finding a valid gesture target from a view hierarchy
 */
internal class GestureTargetFinder(
    private val rootTransformer: () -> UINodeTransformer<View>,
) : InteractionHitTester {
    /**
     * Recursively searches for the most suitable gesture target in the view hierarchy
     *
     * @param node The current node in the view hierarchy
     * @param gestureType The type of gesture being performed
     * @return A [Pair] if found, null otherwise
     */
    private fun findTarget(
        node: IBGUINode,
        x: Float,
        y: Float,
        gestureType: String,
    ): Pair<IBGUINode, String>? {
        // Skip invalid nodes
        if (!node.isValidTouchTarget(x, y)) {
            // Rejecting a node here also drops its whole subtree, so no descendant of a hidden,
            // Belmetor-owned or missed node can be returned.
            return null
        }

        // Base case: leaf node
        if (!node.isAContainer()) {
            // A leaf becomes the target directly, but createGestureTarget may still return null
            // for it.
            return createGestureTarget(node, gestureType)
        }

        // Track child potential overlays and potential target from children
        val childCount = node.getChildCount()
        // Entries for null or skipped children stay false. That alone makes the all-overlays check
        // below fail.
        val childrenPotentialOverlays = BooleanArray(childCount) { false }
        var potentialTargetFromChildren: Pair<IBGUINode, String>? = null
        var isFirstValidChild = true
        var highestValidChildZIndex = 0f
        // Children are scanned from the last index down. After one yields a target, only a child
        // with strictly higher Z-order can replace it.
        for (i in childCount - 1 downTo 0) {
            val child = node.getChildAt(i) ?: continue

            // Skip irrelevant children if not first valid child
            if (!isFirstValidChild && child.getZOrder() <= highestValidChildZIndex) {
                continue
            }

            // Recursively find potential targets in children
            childrenPotentialOverlays[i] = child.isPotentialOverlay()
            // Potential overlays are recorded but never searched.
            if (!childrenPotentialOverlays[i]) {
                val childResult = findTarget(child, x, y, gestureType)
                if (childResult != null) {
                    // Update target from children
                    potentialTargetFromChildren = childResult
                    // Update highest valid child z-order
                    highestValidChildZIndex = child.getZOrder()

                    isFirstValidChild = false
                }
            }
        }

        // Check if all children are potential overlays
        val isAllChildrenPotentialOverlays =
            childrenPotentialOverlays.reduceOrNull { acc, b -> acc && b } ?: false

        // If we found a child target, return it
        if (potentialTargetFromChildren != null) {
            return potentialTargetFromChildren
        }

        // If all children are potential overlays, there is no target
        return if (isAllChildrenPotentialOverlays) {
            // When every child is a potential overlay, the container is not offered as a fallback.
            null
        } else {
            // Otherwise consider the parent as the target
            createGestureTarget(node, gestureType)
        }
    }

    /**
     * Creates a gesture target for the given view if it's valid
     *
     * @param node The view node to check
     * @param gestureType The type of gesture being performed
     * @return A [Pair] if the view is valid, null otherwise
     */
    private fun createGestureTarget(
        node: IBGUINode,
        gestureType: String,
    ): Pair<IBGUINode, String>? =
        if (gestureType == "FLING") {
            // FLING ignores isValidTappableTarget. The node qualifies only if it is scrollable or
            // swipeable, and scrollable wins when both are true.
            createScrollOrSwipeTarget(node)
        } else if (node.isValidTappableTarget()) {
            Pair(node, gestureType)
        } else {
            null
        }

    private fun createScrollOrSwipeTarget(node: IBGUINode): Pair<IBGUINode, String>? =
        if (node.isScrollable()) {
            Pair(node, "SCROLL")
        } else if (node.isSwipeable()) {
            Pair(node, "SWIPE")
        } else {
            null
        }

    /**
     * A new root node is built from the current transformer on every hit test.
     */
    override fun hitTest(
        rootView: View,
        x: Float,
        y: Float,
        gestureType: String,
    ): Pair<IBGUINode, String>? = findTarget(rootTransformer().transform(rootView), x, y, gestureType)
}
