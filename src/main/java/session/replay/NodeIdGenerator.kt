package session.replay

import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out node ids; the counter starts at 10 and is set back to 10 when the tree is rebuilt.
 */
internal object NodeIdGenerator {
    @JvmField
    val counter: Lazy<AtomicInteger> = lazy(RetryCounterFactory)

    fun nextId(): Int = counter.value.getAndIncrement()
}
