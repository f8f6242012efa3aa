/*
 * Runs tasks on a wrapped ExecutorService so that tasks sharing a key run one at a time, in the
 * order they entered the lock, while tasks with different keys may run in parallel. A map holds a
 * queue for each busy key, and this class reads and writes it only inside one lock.
 * executeSequenced starts the first task for an idle key and queues later ones. Each keyed task is
 * wrapped in KeyedRunnable, which on finishing hands the next queued task to the delegate or drops
 * the key when nothing waits.
 */
package ai.belmetor.library.util.threading

import java.util.LinkedList
import java.util.LinkedHashMap
import java.util.Queue
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class KeyOrderedExecutor(
    private val delegate: ExecutorService,
) : OrderedExecutorService {
    /**
     * A key is present while a task for it runs or waits. Its queue holds only waiting tasks, so
     * an empty queue means one task is running and none follows.
     */
    @Volatile
    var keyedQueues = LinkedHashMap<String, Queue<Runnable>>()
        private set

    override fun execute(key: String, runnable: Runnable) {
        executeSequenced(key, runnable)
    }

    /**
     * FutureTask stores the callable's result or exception instead of throwing it. The returned
     * future finishes only when this task's turn comes.
     */
    override fun <V> submit(key: String, callable: Callable<V>): Future<V> {
        val task = FutureTask(callable)
        executeSequenced(key, task)
        return task
    }

    /**
     * Unkeyed calls from here down go straight to the delegate, unordered against keyed tasks.
     * executeSequenced also uses this method to start a key's first task.
     */
    override fun execute(command: Runnable?) {
        delegate.execute(command)
    }

    override fun shutdown() {
        delegate.shutdown()
    }

    override fun shutdownNow(): List<Runnable> = delegate.shutdownNow()

    override fun isShutdown(): Boolean = delegate.isShutdown

    override fun isTerminated(): Boolean = delegate.isTerminated

    override fun awaitTermination(
        timeout: Long,
        unit: TimeUnit?
    ): Boolean = delegate.awaitTermination(timeout, unit)

    override fun <T : Any?> submit(task: Callable<T?>?): Future<T?> = delegate.submit(task)

    override fun <T : Any?> submit(task: Runnable?, result: T?): Future<T?> = delegate.submit(task, result)

    override fun submit(task: Runnable?): Future<*> = delegate.submit(task)

    override fun <T : Any?> invokeAll(
        tasks: Collection<Callable<T?>?>?
    ): List<Future<T?>> = delegate.invokeAll(tasks)

    override fun <T : Any?> invokeAll(
        tasks: Collection<Callable<T?>?>?,
        timeout: Long,
        unit: TimeUnit?
    ): List<Future<T?>> = delegate.invokeAll(tasks, timeout, unit)

    override fun <T : Any?> invokeAny(
        tasks: Collection<Callable<T?>?>?
    ): T? = delegate.invokeAny(tasks)

    override fun <T : Any?> invokeAny(
        tasks: Collection<Callable<T?>?>?,
        timeout: Long,
        unit: TimeUnit?,
    ): T? = delegate.invokeAny(tasks, timeout, unit)

    // Tasks sharing a key run one after another; the first one starts at once, later ones wait in the key's queue.
    private fun executeSequenced(key: String, runnable: Runnable) {
        val added: Boolean
        val task: KeyedRunnable
        synchronized("OrderedExecutor") {
            var queue = keyedQueues[key]
            added =
                if (queue == null) {
                    keyedQueues[key] = LinkedList()
                    queue = keyedQueues[key]
                    true
                } else {
                    false
                }
            task = KeyedRunnable(key, runnable, queue)
            if (!added) {
                @Suppress("UNCHECKED_CAST")
                (queue as LinkedList<Runnable>?)?.let { list ->
                    if (keyedQueues[key] == null) {
                        keyedQueues[key] = list
                        execute(task)
                    } else {
                        list.offerLast(task)
                    }
                }
            }
        }
        // The first task is handed over after leaving the lock. Its KeyedRunnable already holds
        // the new queue, so tasks queued meanwhile are still drained.
        if (added) {
            execute(task)
        }
    }

    inner class KeyedRunnable(
        private val key: String,
        private val task: Runnable,
        private val queue: Queue<Runnable>?,
    ) : Runnable {
        override fun run() {
            var toExecute: Runnable? = null
            try {
                task.run()
            } finally {
                // This runs in finally, so a throwing task still releases its successors. Example:
                // A, B and C with key k leave the queue as [B, C]. When A ends it polls B, and B
                // polls C. C then finds the queue empty and removes k, so the next k task starts
                // at once.
                synchronized("OrderedExecutor") {
                    if (queue?.isEmpty() == true) {
                        keyedQueues.remove(key)
                    } else {
                        toExecute = queue?.poll()
                    }
                    toExecute?.let {
                        this@KeyOrderedExecutor.delegate.execute(it)
                    }
                }
            }
        }
    }
}
