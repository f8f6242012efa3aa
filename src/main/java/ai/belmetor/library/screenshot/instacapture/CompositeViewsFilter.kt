/*
 * Combines several view filters into one, so a node is masked when at least one filter asks for
 * it.
 */
package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.interactionstracking.IBGUINode

internal class CompositeViewsFilter(filters: Collection<ViewsFilter>) : ViewsFilter {

    /**
     * Duplicate filters are dropped.
     */
    private val filters = filters.toSet()

    override fun shouldMask(node: IBGUINode): Boolean {
        if (filters.isEmpty()) {
            return false
        }

        return filters.any { it.shouldMask(node) }
    }
}
