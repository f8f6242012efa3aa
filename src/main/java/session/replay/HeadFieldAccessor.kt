/*
 * Uses reflection to find the declared "head" field on the class held by LazyServices.firstLazy
 * and makes it accessible. Returns null when no class is held or the lookup throws.
 */
package session.replay

import java.lang.reflect.Field
import java.util.concurrent.CancellationException

internal object HeadFieldAccessor :
    () -> Field? {
        override fun invoke(): Field? {
            val lazyClass = LazyServices.firstLazy.value as Class<*>? ?: return null
            return try {
                lazyClass.getDeclaredField("head").apply { isAccessible = true }
            } catch (e: Throwable) {
                // Cancellation is rethrown so that coroutine cancellation still propagates through
                // this catch-all.
                if (e is CancellationException) {
                    throw e
                }
                null
            }
        }
    }
