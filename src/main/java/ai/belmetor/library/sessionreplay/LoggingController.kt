package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import ai.belmetor.library.sessionreplay.model.SessionLog
import java.util.concurrent.Future

/**
 * Decides whether a session replay log or screenshot may be stored, and counts what was stored.
 */
internal interface LoggingController {
    fun start(aggregateSize: Future<Long>)
    fun stop()
    fun recordLogStored(bytes: Int)
    fun recordScreenshotStored(bytes: Long)
    fun checkLog(log: SessionLog): Int
    fun checkScreenshot(log: ScreenshotLog): Int
}
