/*
 * Runs one screenshot request per call; ScreenshotCapture names this same interface.
 */
package ai.belmetor.library.screenshot.instacapture

/**
 * Runs screenshot requests.
 */
internal fun interface RequestDispatcher {
    fun dispatch(request: ScreenshotRequest)
}

internal typealias ScreenshotCapture = RequestDispatcher
