/*
 * Provides a Future completed by hand. The first of complete, completeExceptionally or cancel wins
 * by filling a one-slot queue, and later calls return false. Completing runs an inner FutureTask
 * whose callable returns the stored value or throws the stored error. As a result, get blocks
 * until then, and a failure reaches the caller wrapped in ExecutionException.
 */
package ai.belmetor.library.util.threading

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class SimpleCompletableFuture<V> : Future<V> {
    /**
     * Capacity one lets offer succeed only for the first outcome. peek never removes it, so isDone
     * and isCancelled stay fixed afterwards.
     */
    private val completion = LinkedBlockingQueue<Completion>(1)

    @Suppress("UNCHECKED_CAST")
    private val result: FutureTask<V> =
        FutureTask(
            Callable {
                requireNotNull(completion.peek()).resolve() as V
            },
        )

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        val completed = completion.offer(Cancelled)
        if (completed) {
            // The FutureTask is cancelled rather than run, so blocked get calls throw
            // CancellationException.
            result.cancel(mayInterruptIfRunning)
        }
        return completed
    }

    override fun isCancelled(): Boolean = completion.peek() == Cancelled

    override fun isDone(): Boolean = completion.isNotEmpty()

    override fun get(): V = result.get()

    override fun get(
        timeout: Long,
        unit: TimeUnit,
    ): V = result.get(timeout, unit)

    fun complete(value: V): Boolean {
        val completed = completion.offer(Succeeded(value))
        if (completed) {
            result.run()
        }
        return completed
    }

    /**
     * Blocks on the given future. If that future throws, nothing is stored and the exception
     * propagates to the caller.
     */
    fun complete(value: Future<V>): Boolean = complete(value.get())

    fun completeExceptionally(ex: Throwable): Boolean {
        val completed = completion.offer(Failed(ex))
        if (completed) {
            result.run()
        }
        return completed
    }

    private class Succeeded(
        val value: Any?,
    ) : Completion() {
        override fun resolve(): Any? = value
    }

    private class Failed(
        val error: Throwable,
    ) : Completion() {
        override fun resolve(): Nothing = throw error
    }

    private object Cancelled : Completion() {
        override fun resolve(): Nothing = throw CancellationException()
    }

    private sealed class Completion {
        abstract fun resolve(): Any?
    }
}
