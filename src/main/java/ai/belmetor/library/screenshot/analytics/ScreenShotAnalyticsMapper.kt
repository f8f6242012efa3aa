/*
 * Converts ScreenshotAnalytics to a JSONObject holding the capture count, the dropped count and a
 * nested object that maps each error code to its count.
 */
package ai.belmetor.library.screenshot.analytics

import ai.belmetor.library.map.Mapper
import org.json.JSONObject

class ScreenShotAnalyticsMapper : Mapper<ScreenshotAnalytics, JSONObject> {

    companion object {
        const val screenShotCaptureCount = "stc" // successfully captured screenshots count
        const val screenShotDroppedCount = "sdc"
        const val capturedErrorCodes = "e" // all different error codes triggered while capturing screenshots
    }

    override fun map(from: ScreenshotAnalytics): JSONObject = JSONObject().apply {
        put(screenShotCaptureCount, from.screenShotCaptureCount)
        put(screenShotDroppedCount, from.screenShotDroppedCount)

        val errorsJSONObj = JSONObject().apply {
            // Each AtomicInteger is put as a Number; for example, code "587" counted twice becomes
            // "587": 2 inside the "e" object.
            from.capturedErrorCodes.forEach { (intErrorCode, errorCodeCount) ->
                put(intErrorCode, errorCodeCount)
            }
        }

        put(capturedErrorCodes, errorsJSONObj)
    }

}
