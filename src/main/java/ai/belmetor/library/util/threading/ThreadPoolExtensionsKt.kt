/*
 * Runs blocking work on a thread pool and waits for its result, turning any failure into null, and
 * forwards delayed posts to PoolProvider.
 */
package ai.belmetor.library.util.threading

import ai.belmetor.library.apichecker.ReturnableRunnable
import java.util.concurrent.Callable
import java.util.concurrent.ThreadPoolExecutor

/**
 * Blocks the caller until the task ends. An interrupt or an execution failure prints the stack
 * trace and yields null.
 */
fun ThreadPoolExecutor.submitAndGet(runnable: ReturnableRunnable<*>): Any? =
    try {
        submit(Callable<Any?> { runSafely(runnable) })
            .get()
    } catch (e: java.util.concurrent.ExecutionException) {
        e.printStackTrace()
        null
    } catch (e: InterruptedException) {
        e.printStackTrace()
        null
    }

/**
 * Catches every Throwable and logs it, and also reports an OutOfMemoryError, so the task itself
 * returns null.
 */
private fun runSafely(runnable: ReturnableRunnable<*>): Any? =
    try {
        runnable.run()
    } catch (t: Throwable) {
        defensiveLog(t)
        if (t is OutOfMemoryError) {
            reportOOM(t)
        }
        null
    }

fun PoolProvider.postDelayed(
    delay: Long,
    runnable: Runnable
) = PoolProvider.postDelayedTask(runnable, delay)

/**
 * Same as the [ReturnableRunnable] form, typed by the block's result.
 */
@Suppress("UNCHECKED_CAST")
fun <T> ThreadPoolExecutor.submitAndGet(callable: () -> T): T? =
    submitAndGet(ReturnableRunnable { callable() }) as T?
