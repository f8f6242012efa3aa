/*
 * Returns the root getter found by findGetRootMethod on the class held in LazyRegistry.firstLazy,
 * or null when that value is null.
 */
package session.replay

internal object ReflectiveClassResolver : () -> java.lang.reflect.Method? {
    override fun invoke(): java.lang.reflect.Method? {
        val parentClass = LazyRegistry.firstLazy.value
        return (parentClass as Class<*>?)?.let { with(MethodLookup) { it.findGetRootMethod() } }
    }
}
