/*
 * Copies the proactive-reporting settings from the backend config JSON into the config provider:
 * availability, log dropping, the modals gap and the detection gap. Each config pair gives the
 * JSON key as first and the fallback as second. A missing or non-matching field therefore writes
 * the fallback instead of keeping the previous value.
 */
package ai.belmetor.bug.proactivereporting.configs

import ai.belmetor.bug.di.ServiceLocator

import org.json.JSONObject

internal object ProactiveReportingConfigParser : ProactiveReportingConfigHandler {

    /**
     * Looked up on each call rather than held, so writes go to whatever provider ServiceLocator
     * returns at that moment.
     */
    private fun getConfigProvider(): ProactiveReportingConfigProvider = ServiceLocator.getProactiveReportingConfigProvider()

    override fun handle(jsonObject: JSONObject?) {
        // A null object leaves every stored setting untouched.
        jsonObject ?: return

        getConfigProvider().setProactiveReportingBEAvailable(
            jsonObject.optBoolean(
                /* name = */
                proactiveReportingAvailabilityConfig.first,
                /* fallback = */
                proactiveReportingAvailabilityConfig.second,
            ),
        )
        getConfigProvider().setShouldDropLogs(
            jsonObject.optBoolean(
                /* name = */
                shouldDropLogsConfig.first,
                /* fallback = */
                shouldDropLogsConfig.second,
            ),
        )
        getConfigProvider().setModalsGapBEValue(
            jsonObject.optLong(
                /* name = */
                modalsGapConfig.first,
                /* fallback = */
                modalsGapConfig.second,
            ),
        )
        getConfigProvider().setDetectionGapBEValue(
            jsonObject.optLong(
                /* name = */
                detectionGapConfig.first,
                /* fallback = */
                detectionGapConfig.second,
            ),
        )
    }
}
