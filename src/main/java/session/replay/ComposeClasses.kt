package session.replay

/**
 * Compose's classes, looked up by name; each is null when Compose is absent.
 */
internal object ComposeNodeClassHolder {
    val nodeClass: Lazy<Class<*>?> = lazy { classOrNull("androidx.compose.ui.node.LayoutNode") }
}

/** Compose's LayoutNode class, or null without Compose. */
internal val layoutNodeClass: Class<*>?
    get() = ComposeNodeClassHolder.nodeClass.value

/** Compose's view class, whose getRoot gives the root LayoutNode. */
internal object RegistryInitializer : () -> Class<*>? {
    override fun invoke(): Class<*>? = classOrNull("androidx.compose.ui.platform.AndroidComposeView")
}

/** Compose's modifier node chain class, which holds the chain's head. */
internal object ServicesInitializer : () -> Class<*>? {
    override fun invoke(): Class<*>? = classOrNull("androidx.compose.ui.node.NodeChain")
}

private fun classOrNull(name: String): Class<*>? =
    try {
        Class.forName(name)
    } catch (e: Throwable) {
        null
    }
