/*
 * Posts each request to PoolProvider's ordered IO task queue under the "screenshot" key. dispatch
 * returns once the task is posted, and start() runs later inside that task.
 */
package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.util.threading.PoolProvider

internal object ScreenshotRequestDispatcher : RequestDispatcher {
    override fun dispatch(request: ScreenshotRequest) {
        PoolProvider.postOrderedIOTask(SCREENSHOT_DISPATCHER) {
            runRequest(request)
        }
    }

    private fun runRequest(request: ScreenshotRequest) {
        request.start()
    }

    private const val SCREENSHOT_DISPATCHER = "screenshot"
}
