/*
 * Looks up the private _zSortedChildren field on layoutNodeClass by reflection and makes it
 * accessible. It returns null when the class or field is unavailable, and rethrows
 * CancellationException so cancellation still propagates.
 */
package session.replay

import java.lang.reflect.Field
import java.util.concurrent.CancellationException

internal object ZSortedChildrenField : () -> Field? {
    override fun invoke(): Field? {
        val nodeClass = layoutNodeClass ?: return null
        return try {
            nodeClass
                .getDeclaredField("_zSortedChildren")
                .apply { isAccessible = true }
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
            null
        }
    }
}
