package ai.belmetor.bug.proactivereporting.configs

import ai.belmetor.bug.di.ServiceLocator

import org.json.JSONObject

internal object ProactiveReportingConfigParser : ProactiveReportingConfigHandler {

    private fun getConfigProvider(): ProactiveReportingConfigProvider = ServiceLocator.getProactiveReportingConfigProvider()

    /**
     * A null config leaves every stored value unchanged. A missing key writes its default, which
     * overwrites any earlier value.
     */
    override fun handle(jsonObject: JSONObject?) {
        jsonObject ?: return

        getConfigProvider().setProactiveReportingBEAvailable(
            jsonObject.optBoolean(
                /* name = */
                proactiveReportingAvailabilityConfig.e(),
                /* fallback = */
                proactiveReportingAvailabilityConfig.f(),
            ),
        )
        getConfigProvider().setShouldDropLogs(
            jsonObject.optBoolean(
                /* name = */
                shouldDropLogsConfig.e(),
                /* fallback = */
                shouldDropLogsConfig.f(),
            ),
        )
        // Gaps are in seconds; ProactiveReportingManager converts them to milliseconds.
        getConfigProvider().setModalsGapBEValue(
            jsonObject.optLong(
                /* name = */
                modalsGapConfig.e(),
                /* fallback = */
                modalsGapConfig.f(),
            ),
        )
        getConfigProvider().setDetectionGapBEValue(
            jsonObject.optLong(
                /* name = */
                detectionGapConfig.e(),
                /* fallback = */
                detectionGapConfig.f(),
            ),
        )
    }
}
