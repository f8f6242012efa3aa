/*
 * Uses reflection to find the field declared as child on Modifier.Node and make it accessible,
 * returning null when the lookup fails.
 */
package session.replay

import androidx.compose.ui.Modifier
import java.lang.reflect.Field
import java.util.concurrent.CancellationException

object ChildFieldLookup : Function0<Field?> {
    override fun invoke(): Field? =
        try {
            Modifier.Node::class.java.getDeclaredField("child").apply { isAccessible = true }
        } catch (
            @Suppress("TooGenericExceptionCaught")
            t: Throwable,
        ) {
            // Cancellation is rethrown so it still propagates; any other failure becomes null.
            if (t is CancellationException) throw t
            null
        }
}
