/*
 * Wraps a ScreenNode and forwards every state change and property to it, except that activating it
 * first activates an inactive parent.
 */
package ai.belmetor.library.tracking

internal class ComposeNode(val delegate: ScreenNode, var parent: NodeContainer?) : ScreenNode {
    /**
     * A parent that is only a container, such as a NodeMap, is skipped. An already active parent
     * is left alone, so its activation time is kept. A parent ComposeNode activates its own parent
     * in turn, so activation climbs the chain.
     */
    private fun activateParent() {
        (parent as? ScreenNode)?.takeIf { !it.isActive }?.let { it.activate() }
    }

    override fun activate() {
        activateParent()
        delegate.activate()
    }
    /**
     * After this, activate no longer reaches any parent.
     */
    fun clean() {
        parent = null
    }

    override fun deactivate() {
        delegate.deactivate()
    }

    override fun defineByUser() {
        delegate.defineByUser()
    }

    override val fullName get() = delegate.fullName
    override val id: Int get() = delegate.id
    override val simpleName: String get() = delegate.simpleName
    override val isActive: Boolean get() = delegate.isActive
    override val isVisible: Boolean get() = delegate.isVisible

    override val activationTime: Long get() = delegate.activationTime
    override val userDefinitionTime: Long get() = delegate.userDefinitionTime

    object ComposeNodeFactory {
        fun create(
            id: Int,
            simpleName: String,
            parent: NodeContainer,
        ): ComposeNode {
            // The simple name also serves as the full name.
            return ComposeNode(SimpleNode(id, simpleName, simpleName), parent)
        }
    }
}
