package ai.belmetor.library.sessionreplay.capturing

import ai.belmetor.library.sessionreplay.model.ScreenshotLog

/**
 * Receives the screenshot logs that capture sources produce.
 */
internal interface LogReceiver {
    val lastLogTimestamp: Long
    val lastSource: Int?

    fun shouldReceiveScreenshot(source: Int): Boolean

    fun onScreenshotLog(screenshotLog: ScreenshotLog)
}
