/*
 * Returns the kindSet field of Modifier.Node, made accessible through reflection, or null if
 * lookup fails; cancellation is rethrown rather than swallowed.
 */
package session.replay

import androidx.compose.ui.Modifier
import java.util.concurrent.CancellationException

internal object KindSetFieldLookup : () -> Any? {
    override fun invoke(): Any? {
        return try {
            Modifier.Node::class.java.getDeclaredField("kindSet").also { field ->
                field.isAccessible = true
            }
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            null
        }
    }
}
