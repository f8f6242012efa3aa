/*
 * Turns the launch stages held by the repository into one cache record for a hot, warm or cold
 * launch. buildRecord reads the stage map once, gives up if ACTIVITY_START is missing, then
 * dispatches on the type string to a fill method. Each fill method first sets the record's overall
 * start and duration from a pair of stages through setStageTiming, then attaches a string metrics
 * map. The metrics builders stack: cold calls warm, which calls hot, so a cold record carries
 * every key the warm and hot ones do, plus its own.
 */
package ai.belmetor.apm.lifecycle

import ai.belmetor.apm.cache.model.AppLaunchCacheRecord
import ai.belmetor.apm.model.AppLaunchStage
import ai.belmetor.apm.model.AppLaunchStageDetails

internal class AppLaunchMetricsCollector : AppLaunchMetricsProvider {

    /**
     * For a hot launch the same ACTIVITY_START stage is both start and end, so the record's
     * duration equals that stage's own duration.
     */
    private fun fillHotLaunch(
        cacheRecord: AppLaunchCacheRecord,
        stagesMap: MutableMap<AppLaunchStage, AppLaunchStageDetails>,
        appLaunchDataRepository: AppLaunchDataRepository,
    ) {
        setStageTiming(
            cacheRecord,
            stagesMap[AppLaunchStage.ACTIVITY_START],
            stagesMap[AppLaunchStage.ACTIVITY_START],
        )
        cacheRecord.metrics = hotLaunchMetrics(stagesMap, appLaunchDataRepository)
    }

    /**
     * The span runs from the start of ACTIVITY_CREATION to the end of ACTIVITY_START; if
     * ACTIVITY_CREATION is absent, setStageTiming leaves timing unset but metrics are still
     * filled.
     */
    private fun fillWarmLaunch(
        cacheRecord: AppLaunchCacheRecord,
        stagesMap: MutableMap<AppLaunchStage, AppLaunchStageDetails>,
        appLaunchDataRepository: AppLaunchDataRepository,
    ) {
        setStageTiming(
            cacheRecord,
            stagesMap[AppLaunchStage.ACTIVITY_CREATION],
            stagesMap[AppLaunchStage.ACTIVITY_START],
        )
        cacheRecord.metrics = warmLaunchMetrics(stagesMap, appLaunchDataRepository)
    }

    override fun buildRecord(
        screenName: String,
        type: String,
        appLaunchDataRepository: AppLaunchDataRepository,
    ): AppLaunchCacheRecord? {
        val stagesMap = appLaunchDataRepository.getAppLaunchStages().toMutableMap()

        // With no ACTIVITY_START stage there is no end point for any launch type, so no record is
        // produced.
        if (stagesMap[AppLaunchStage.ACTIVITY_START] == null) return null

        val cacheRecord = AppLaunchCacheRecord()
        cacheRecord.screenName = screenName
        cacheRecord.type = type

        // A type other than these three yields a record holding only screenName and type, with no
        // timing or metrics.
        when (type) {
            "hot" -> fillHotLaunch(cacheRecord, stagesMap, appLaunchDataRepository)
            "warm" -> fillWarmLaunch(cacheRecord, stagesMap, appLaunchDataRepository)
            "cold" -> fillColdLaunch(cacheRecord, stagesMap, appLaunchDataRepository)
        }

        return cacheRecord
    }

    private fun hotLaunchMetrics(
        stagesMap: Map<AppLaunchStage, AppLaunchStageDetails>,
        appLaunchDataRepository: AppLaunchDataRepository,
    ): MutableMap<String, String> {
        val hotLaunchMetrics = HashMap<String, String>()
        val launchActivityStages = stagesMap[AppLaunchStage.ACTIVITY_START]

        // A missing stage is written as "0" rather than omitting the key, so consumers always see
        // both keys.
        hotLaunchMetrics["ac_on_st_mus_st"] =
            (launchActivityStages?.stageStartTimeStampMicro ?: 0).toString() // timestamp

        hotLaunchMetrics["ac_on_st_mus"] =
            (launchActivityStages?.stageDurationMicro ?: 0).toString()  // duration

        // When the repository reports this flag on, the key is always written as the fixed value
        // "0".
        if (appLaunchDataRepository.isEalEnabled()) {
            hotLaunchMetrics["eal_mus"] = "0"
        }
        return hotLaunchMetrics
    }

    private fun warmLaunchMetrics(
        stagesMap: Map<AppLaunchStage, AppLaunchStageDetails>,
        appLaunchDataRepository: AppLaunchDataRepository,
    ): MutableMap<String, String> {
        // Starts from the hot map so the warm result also holds the ACTIVITY_START keys.
        val metrics = hotLaunchMetrics(stagesMap, appLaunchDataRepository)
        val launchActivityStages = stagesMap[AppLaunchStage.ACTIVITY_CREATION]

        metrics["ac_on_c_mus_st"] =
            (launchActivityStages?.stageStartTimeStampMicro ?: 0).toString() // timestamp

        metrics["ac_on_c_mus"] =
            (launchActivityStages?.stageDurationMicro ?: 0).toString() // duration

        return metrics
    }

    private fun coldLaunchMetrics(
        stagesMap: Map<AppLaunchStage, AppLaunchStageDetails>,
        appLaunchDataRepository: AppLaunchDataRepository,
    ): MutableMap<String, String> {
        // Built on the warm map, so the result holds the ACTIVITY_START, ACTIVITY_CREATION and
        // APP_CREATION keys together.
        val metrics = warmLaunchMetrics(stagesMap, appLaunchDataRepository)
        val launchApplicationStage = stagesMap[AppLaunchStage.APP_CREATION]

        metrics["ap_on_c_mus_st"] =
            (launchApplicationStage?.stageStartTimeStampMicro ?: 0).toString() // timestamp

        metrics["ap_on_c_mus"] =
            (launchApplicationStage?.stageDurationMicro ?: 0).toString() // duration

        return metrics
    }

    private fun fillColdLaunch(
        cacheRecord: AppLaunchCacheRecord,
        stagesMap: MutableMap<AppLaunchStage, AppLaunchStageDetails>,
        appLaunchDataRepository: AppLaunchDataRepository,
    ) {
        setStageTiming(
            cacheRecord,
            stagesMap[AppLaunchStage.APP_CREATION],
            stagesMap[AppLaunchStage.ACTIVITY_START],
        )
        cacheRecord.metrics = coldLaunchMetrics(stagesMap, appLaunchDataRepository)
    }

    /**
     * Timing is written only when both stages exist. The start uses the wall-clock timestamp,
     * while the duration subtracts monotonic times; for example a start stage at 1000 and an end
     * stage ending at 4000 give 3000.
     */
    private fun setStageTiming(
        cacheRecord: AppLaunchCacheRecord,
        startStage: AppLaunchStageDetails?,
        endStage: AppLaunchStageDetails?,
    ) {
        if (startStage != null && endStage != null) {
            cacheRecord.startTimeStampMicro = startStage.stageStartTimeStampMicro
            cacheRecord.durationMicro = endStage.stageEndTimeMicro - startStage.stageStartTimeMicro
        }
    }
}
