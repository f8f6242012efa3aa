/*
 * Reflectively fetches the "nodes" field of the Compose node class held by ComposeNodeClassHolder
 * and makes it accessible, yielding null when that class value is null or the lookup throws.
 */
package session.replay

import java.lang.reflect.Field
import java.util.concurrent.CancellationException

private object NodesFieldReflector : () -> Field? {
    override fun invoke(): Field? {
        return ComposeNodeClassHolder.nodeClass.value?.let { nodeClass ->
            try {
                val field = nodeClass.getDeclaredField("nodes")
                field.isAccessible = true
                field
            } catch (e: Throwable) {
                if (e is CancellationException) {
                    throw e
                }
                null
            }
        }
    }
}
