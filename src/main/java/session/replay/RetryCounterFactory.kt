/*
 * Supplies a fresh atomic counter starting at 10 on every call.
 */
package session.replay

import java.util.concurrent.atomic.AtomicInteger

internal object RetryCounterFactory : () -> AtomicInteger {
    override fun invoke(): AtomicInteger = AtomicInteger(10)
}
