/*
 * Returns the accessible "delegate" field of DelegatingNode, found by reflection, or null when the
 * lookup throws.
 */
package session.replay

import androidx.compose.ui.node.DelegatingNode
import java.lang.reflect.Field
import java.util.concurrent.CancellationException

private object DelegateFieldReflector : () -> Field? {
    override fun invoke(): Field? =
        try {
            val field = DelegatingNode::class.java.getDeclaredField("delegate")
            field.isAccessible = true
            field
        } catch (e: Throwable) {
            // Cancellation is rethrown rather than turned into null.
            if (e is CancellationException) {
                throw e
            }
            null
        }
}
