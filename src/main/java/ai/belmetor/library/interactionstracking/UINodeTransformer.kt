package ai.belmetor.library.interactionstracking

/**
 * Wraps a UI element of type [T] in an [IBGUINode].
 */
internal fun interface UINodeTransformer<T> {
    fun transform(origin: T): IBGUINode
}
