package ai.belmetor.crash.network

import ai.belmetor.crash.models.CrashModel
import java.util.concurrent.Future

/**
 * Sends a crash report; the future yields what to run once it was sent.
 */
internal fun interface CrashReportSender {
    fun send(crash: CrashModel): Future<Runnable>
}
