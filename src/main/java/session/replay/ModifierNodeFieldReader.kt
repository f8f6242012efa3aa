/*
 * Reads a Modifier.Node out of another node through the reflective Field held in
 * LazyServices.thirdLazy. It returns null when that field is absent or holds something else.
 */
package session.replay

import androidx.compose.ui.Modifier
import java.util.concurrent.CancellationException

internal class ModifierNodeFieldReader : (Modifier.Node) -> Modifier.Node? {
    override fun invoke(node: Modifier.Node): Modifier.Node? {
        // A null field gives null directly. A wrong type or a read error is caught and also gives
        // null, while cancellation is rethrown.
        return try {
            (LazyServices.thirdLazy.value as java.lang.reflect.Field?)?.get(node) as? Modifier.Node
        } catch (t: Throwable) {
            if (t is CancellationException) {
                throw t
            }
            null
        }
    }

    companion object {
        @JvmField
        val instance = ModifierNodeFieldReader()
    }
}
