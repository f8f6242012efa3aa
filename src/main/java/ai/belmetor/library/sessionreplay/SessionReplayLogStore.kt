/*
 * Gates session replay logs through the logging controller and writes the allowed ones into the
 * current span directory. This happens either synchronously through accepts or queued on the
 * ordered executor through storeLogAsync. Both paths run storeLogInternal, which records every
 * check result with the monitor before deciding and passes each stored size back to the
 * controller.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sessionreplay.model.SessionLog
import ai.belmetor.library.sessionreplay.monitoring.LoggingMonitor
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService

internal class SessionReplayLogStore(
    private val executor: OrderedExecutorService,
    private val filesDirectory: SessionDirectoryManager,
    private val loggingController: LoggingController,
    private val loggingMonitor: LoggingMonitor,
) : SessionFilter {

    override fun accepts(log: SessionLog): Boolean = storeLogInternal(log)

    private fun storeLogInternal(log: SessionLog): Boolean {
        val result = loggingController.checkLog(log)
        loggingMonitor.recordLogStatus(log, result)
        // Any code other than 32 rejects the log without writing; the monitor has already seen the
        // status.
        if (result != ALLOWED) return false
        return kotlin.runCatching {
            // Blocks on the write. A null size counts as not stored and gives false, while a real
            // size goes to recordLogStored. Thrown errors go to the monitor and end as false.
            filesDirectory.runOnCurrentSpanDirectory(SessionLogFileWriter(log))
                .get()
                ?.also { loggingController.recordLogStored(it) } != null
        }.onFailure {
            loggingMonitor.recordError(it)
        }.getOrLogAndReport(
            false,
            "Error while storing log in SR",
            tag = "BELMETOR-SR",
        )
    }

    override fun storeLogAsync(log: SessionLog) {
        executor.execute(
            "SR-ordered-exec",
            Runnable {
                kotlin
                    .runCatching {
                        storeLogInternal(log)
                    }
                    .onFailure {
                        val message = "Failure while storing log".constructErrorMessage(it)
                        InstabugCore.reportError(it, message)
                        BelmetorSDKLogger.e("BELMETOR-SR", message, it)
                    }
            },
        )
    }

    private companion object {
        // Logging controller result code for a log that may be stored
        const val ALLOWED = 32
    }
}
