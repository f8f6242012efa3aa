package ai.belmetor.library.util.threading

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * A keyed wrapper around an [OrderedExecutorService]: [execute] and [submit] of callables run under [key],
 * every other call is delegated to the provided [OrderedExecutorService] as is.
 */
class KeyedExecutorService(
    private val key: String,
    private val delegate: OrderedExecutorService
) : ExecutorService by delegate, AutoCloseable {
    /**
     * Releases this executor.
     */
    override fun close() = ExecutorReleaser.release(this)

    /**
     * Executes [command] in the ordered executor service under this executor's key.
     */
    override fun execute(command: Runnable) = delegate.execute(key, command)

    /**
     * Callables also run under key, so they keep their order with execute calls. Every other
     * submit overload goes to the delegate without a key.
     */
    override fun <T> submit(task: Callable<T>): Future<T> = delegate.submit(key, task)
}
