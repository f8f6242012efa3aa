/*
 * Turns one SRAnalytics snapshot into a compact JSONObject of monitoring output. The single map
 * method copies the per-category log counts and adds their sum as a total. It also copies the
 * screenshot and drop counters, the error types, the screenshot quality and the capturing mode. It
 * attaches a flag array built by collectFlags only when at least one flag applies. Every key and
 * flag name comes from the private OutputConstants companion, so changing a constant changes the
 * emitted JSON.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.map.Mapper
import ai.belmetor.library.sessionreplay.CapturingMode
import ai.belmetor.library.sessionreplay.ScreenshotQuality
import ai.belmetor.library.sessionreplay.monitoring.mappers.map
import org.json.JSONArray
import org.json.JSONObject

internal class MonitoringDataMapper : Mapper<SRAnalytics, JSONObject> {
    override fun map(from: SRAnalytics): JSONObject {
        with(from) {
            return JSONObject().apply {

                // Inside this inner apply, length() and this@apply refer to the flag array. put
                // resolves to the enclosing JSONObject because JSONArray has no put(String,
                // Object). An empty array therefore leaves SDK_DROPS out of the output entirely
                // rather than writing [].
                collectFlags(this@with).apply {
                    if (length() != 0) {
                        put(OutputConstants.SDK_DROPS, this@apply)
                    }
                }

                put(OutputConstants.IBG_LOGS, ibgLogsCount)
                put(OutputConstants.NETWORK_LOGS, networkLogsCount)
                put(OutputConstants.USER_STEPS, userStepsCount)
                put(OutputConstants.SCREENSHOTS_META, screenshotsMetadataCount)

                // The total is derived here, not read from the analytics. For example, 3 ibg logs,
                // 4 network logs, 5 user steps and 1 screenshot-metadata entry give TOTAL_LOGS =
                // 13.
                put(
                    OutputConstants.TOTAL_LOGS,
                    ibgLogsCount + networkLogsCount + userStepsCount + screenshotsMetadataCount
                )
                put(OutputConstants.TOTAL_SCREENSHOTS, screenshotsCount)

                put(OutputConstants.SAMPLING_DROPS, samplingDrops)
                put(OutputConstants.SESSION_STORAGE_VIOLATION_DROPS, sessionStorageViolationDrops)
                put(
                    OutputConstants.SCREENSHOTS_STORAGE_VIOLATION_DROPS,
                    screenshotsStorageViolationDrops
                )

                // errors is copied into a new JSONArray, so an empty collection still produces an
                // empty "e" array.
                put(OutputConstants.ERROR_TYPES, JSONArray(errors))
                put(
                    OutputConstants.SESSION_SCREENSHOT_QUALITY,
                    ScreenshotQuality.map(screenshotQuality)
                )
                put(OutputConstants.CAPTURING_MODE, CapturingMode.map(capturingMode))
            }
        }
    }

    /**
     * Builds the flag names in a fixed order: sampling, session size, disk size, screenshots size,
     * SDK sampled. Counters add a flag only when above zero, and the two booleans add one when
     * true. For example, samplingDrops = 2, isSDKSampled = true and everything else zero or false
     * give ["Sampling", "SDKSampled"].
     */
    private fun collectFlags(analytics: SRAnalytics): JSONArray {
        return JSONArray().apply {
            if (analytics.samplingDrops > 0) {
                put(OutputConstants.SAMPLING)
            }
            if (analytics.sessionStorageViolationDrops > 0) {
                put(OutputConstants.SESSION_SIZE)
            }
            if (analytics.aggregateStorageViolation) {
                put(OutputConstants.DISK_SIZE)
            }
            if (analytics.screenshotsStorageViolationDrops > 0) {
                put(OutputConstants.SCREENSHOTS_SIZE)
            }
            if (analytics.isSDKSampled) {
                put(OutputConstants.SDK_SAMPLED)
            }
        }
    }

    /**
     * Private keys and flag strings for the output object. Keys must stay distinct, because a
     * repeated key would make JSONObject.put overwrite the earlier value.
     */
    companion object OutputConstants {
        private const val SDK_DROPS = "dd"
        private const val IBG_LOGS = "il"
        private const val NETWORK_LOGS = "nl"
        private const val USER_STEPS = "ul"
        private const val SCREENSHOTS_META = "sml"
        private const val TOTAL_LOGS = "t"
        private const val TOTAL_SCREENSHOTS = "st"
        private const val SAMPLING_DROPS = "s"
        private const val SESSION_STORAGE_VIOLATION_DROPS = "ss"
        private const val SCREENSHOTS_STORAGE_VIOLATION_DROPS = "sss"
        private const val ERROR_TYPES = "e"
        private const val SESSION_SCREENSHOT_QUALITY = "sq"
        private const val CAPTURING_MODE = "cm"
        private const val SAMPLING = "Sampling"
        private const val SESSION_SIZE = "SessionSize"
        private const val DISK_SIZE = "DiskSize"
        private const val SCREENSHOTS_SIZE = "ScreenshotsSize"
        private const val SDK_SAMPLED = "SDKSampled"
    }
}
