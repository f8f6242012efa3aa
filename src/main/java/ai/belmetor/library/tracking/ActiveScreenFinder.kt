package ai.belmetor.library.tracking

/**
 * Finds the currently active screen given a root container, based on visibility checks.
 */
internal object ActiveScreenFinder : ScreenNameResolver() {

    override fun resolveNode(screensRoot: NodeContainer): ScreenNode? {
        var activeScreen: ScreenNode? = null

        // Only visible screens that were ever activated (activationTime > 0) compete; the most
        // recent activation wins, and null is returned when none match.
        NodeContainer.NodeTraversal.traverse(
            startNode = screensRoot,
            criteria = { it.isVisible && it.activationTime > 0 },
            { examinationNode ->
                activeScreen = newerOf(activeScreen, examinationNode)
            }
        )

        return activeScreen
    }

    /**
     * Select the newer (i.e. most recently activated screen) from two given screen nodes.
     *
     * @param left The left screen node
     * @param right The right screen node
     */
    private fun newerOf(left: ScreenNode?, right: ScreenNode): ScreenNode {
        return when {
            left == null -> {
                right
            }

            // On equal times the node examined later wins.
            left.activationTime > right.activationTime -> {
                left
            }

            else -> {
                right
            }
        }
    }
}
