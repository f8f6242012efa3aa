/*
 * Decides whether a screenshot may be written, writes it into the current span directory and
 * returns a result code: 1 for stored, 2 for a size limit hit, 3 for not storable, and 0 for
 * nothing written or an error. compare runs compareSessions on the ordered executor under the same
 * key the log store uses and blocks for its answer. compareSessions itself runs on the calling
 * thread.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sessionreplay.monitoring.LoggingMonitor
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Callable

internal class SessionReplayScreenshotStore(
    private val sessionReplayStore: SessionFilter,
    private val sessionReplayDirectory: SessionDirectoryManager,
    private val executor: OrderedExecutorService,
    private val loggingController: LoggingController,
    private val loggingMonitor: LoggingMonitor,
) : SessionComparator {

    /**
     * There are two layers of catching. The inner one reports failures inside compareSessions and
     * turns them into null, hence ZERO. The outer one handles submit or get failing: it reports
     * the error, restores the interrupt flag on InterruptedException and returns ZERO.
     */
    override fun compare(operation: ScreenshotWriter): Int = kotlin.runCatching {
        executor.submit(
            "SR-ordered-exec",
            Callable {
                kotlin.runCatching {
                    compareSessions(operation)
                }.onFailure {
                    val message =
                        "Failure while storing screenshot".constructErrorMessage(
                            it,
                        )
                    InstabugCore.reportError(it, message)
                    BelmetorSDKLogger.e("BELMETOR-SR", message, it)
                }.getOrNull()
            },
        ).get() ?: ZERO
    }.onFailure {
        val margin = "Something went wrong while saving session replay screenshot".constructErrorMessage(
            it,
        )
        InstabugCore.reportError(it, margin)
        BelmetorSDKLogger.e("BELMETOR-Core", margin, it)
    }.onFailure {
        if (it is InterruptedException) Thread.currentThread().interrupt()
    }.getOrDefault(ZERO)

    // Stores the screenshot when the logging controller allows it and returns the storing result code.
    override fun compareSessions(operation: ScreenshotWriter): Int {
        val screenshot = operation.screenshot
        // Sensitive screenshots skip the filter. Others call accepts first, which runs before, and
        // regardless of, the limit check below.
        val canStoreAsLog = screenshot.sensitive || sessionReplayStore.accepts(screenshot)
        val loggingMonitorResult = loggingController.checkScreenshot(screenshot)
        val isLogAvailable = loggingMonitorResult == ALLOWED
        loggingMonitor.recordScreenshotStatus(loggingMonitorResult)
        return when (loggingMonitorResult) {
            // Size limits take precedence over everything: codes 129 and 130 give 2 even when the
            // filter accepted the screenshot. Any other code except 32, such as 256 for a null
            // screenshot, or a filter rejection gives 3.
            AGGREGATE_SIZE_LIMIT_REACHED,
            SIZE_LIMIT_REACHED,
            -> RESULT_LIMIT_REACHED
            else -> {
                if (!canStoreAsLog || !isLogAvailable) {
                    RESULT_NOT_STORABLE
                } else {
                    kotlin.runCatching {
                        // A null size from the write counts as nothing stored and gives ZERO;
                        // errors go to the monitor and also end as ZERO.
                        if (sessionReplayDirectory.runOnCurrentSpanDirectory(operation)
                                .get()
                                ?.also { loggingController.recordScreenshotStored(it) } != null
                        ) {
                            RESULT_STORED
                        } else {
                            ZERO
                        }
                    }.onFailure {
                        loggingMonitor.recordError(it)
                    }.runOrLogAndReport(
                        "Error while storing screenshot in SR",
                        tag = "BELMETOR-SR",
                    ).getOrDefault(ZERO)
                }
            }
        }
    }

    companion object {
        private const val ZERO = 0

        // Logging controller result codes
        private const val ALLOWED = 32
        private const val AGGREGATE_SIZE_LIMIT_REACHED = 129
        /**
         * 130 also matches the controller's log size limit code, so either size limit maps here.
         */
        private const val SIZE_LIMIT_REACHED = 130

        // Screenshot storing result codes
        private const val RESULT_STORED = 1
        private const val RESULT_LIMIT_REACHED = 2
        private const val RESULT_NOT_STORABLE = 3
    }
}
