package ai.belmetor.apm.common.concurrent

import ai.belmetor.apm.logger.APMLogger
import java.util.concurrent.ExecutionException

/**
 * Handling of failures from waiting on a submitted task.
 */
object ConcurrencyUtils {
    /**
     * An interruption is passed back to the thread; the task's own failure is unwrapped and logged.
     */
    @JvmStatic
    fun handleExecutionError(throwable: Throwable) {
        if (throwable is InterruptedException) {
            Thread.currentThread().interrupt()
        }
        val cause = (throwable as? ExecutionException)?.cause ?: throwable
        APMLogger.logSDKError("Error while waiting for an APM task", cause)
    }
}
