package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.interactionstracking.IBGUINode

/**
 * Decides whether a view is masked in screenshots.
 */
internal fun interface ViewsFilter {
    fun shouldMask(node: IBGUINode): Boolean

    object Factory {
        /**
         * 3 masks text inputs, 4 labels, 5 media, 6 web views; other ids have no filter.
         */
        fun create(id: Int): ViewsFilter? {
            val type = when (id) {
                3 -> IBGUINode.Type.INPUT_FIELD
                4 -> IBGUINode.Type.LABEL
                5 -> IBGUINode.Type.MEDIA
                6 -> IBGUINode.Type.WEB_VIEW
                else -> return null
            }
            return ViewsFilter { node -> node.getType() == type }
        }
    }
}

/**
 * Masks the views the app marked private.
 */
internal object DefaultViewsFilter : ViewsFilter {
    override fun shouldMask(node: IBGUINode): Boolean = node.isPrivate()
}
