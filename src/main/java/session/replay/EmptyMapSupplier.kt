/*
 * Supplies a new, empty insertion-ordered LinkedHashMap on each call.
 */
package session.replay

internal class EmptyMapSupplier : () -> Any {
    override fun invoke(): Any {
        return linkedMapOf<Any, Any?>()
    }

    companion object {
        @JvmField
        val instance = EmptyMapSupplier()
    }
}
