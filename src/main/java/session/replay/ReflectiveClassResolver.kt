package session.replay

/**
 * Returns null when LazyRegistry.firstLazy has no value.
 */
internal object ReflectiveClassResolver : () -> Class<*>? {
    override fun invoke(): Class<*>? {
        val parentClass = LazyRegistry.firstLazy.value
        return parentClass?.let { MethodLookup.findGetRootMethod(it) }
    }
}
