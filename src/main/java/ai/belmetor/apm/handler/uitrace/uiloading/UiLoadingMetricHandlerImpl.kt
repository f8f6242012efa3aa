package ai.belmetor.apm.handler.uitrace.uiloading

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture

/**
 * Each stage is captured once. The loading starts at the earliest captured stage and ends at the
 * time given to [captureEventTime], else at the latest stage. Each stage after the first is sent as
 * the time since the stage captured before it, in microseconds, with that stage's timestamp under
 * its key plus "_st" (e.g. "ac_on_c_mus" is onCreate's duration, "ac_on_c_mus_st" its start).
 */
class UiLoadingMetricHandlerImpl(
    factory: UiLoadingMetricsFactory,
    private val logger: InternalLogger,
) : UiLoadingMetricHandler {

    private val stageKeys = factory.createStageKeys()
    private val stages = sortedMapOf<Int, EventTimeMetricCapture>()
    private var end: EventTimeMetricCapture? = null

    @Synchronized
    override fun canCaptureStage(stageId: Int): Boolean = stageId in stageKeys && stageId !in stages

    @Synchronized
    override fun captureStage(stageId: Int, timeMetric: EventTimeMetricCapture) {
        if (canCaptureStage(stageId)) stages[stageId] = timeMetric
    }

    @Synchronized
    override fun captureEventTime(timeMetric: EventTimeMetricCapture) {
        end = timeMetric
    }

    @Synchronized
    override fun getScreenLoadingEntry(): ScreenLoadingCacheEntry? {
        val start = stages.values.minByOrNull { it.getNanoTime() }
        val finish = end ?: stages.values.maxByOrNull { it.getNanoTime() }
        if (start == null || finish == null || finish === start) {
            logger.logDebug("Screen loading dropped: too few stages captured")
            return null
        }
        val captured = stages.entries.toList()
        return ScreenLoadingCacheEntry().apply {
            startTime = start.timeStampMicro
            duration = finish.getDurationMicroStartingFrom(start)
            stages = mutableMapOf<String, Long>().apply {
                captured.zipWithNext { previous, stage ->
                    val key = stageKeys.getValue(stage.key)
                    put(key, stage.value.getDurationMicroStartingFrom(previous.value))
                    put(key + "_st", previous.value.timeStampMicro)
                }
            }
        }
    }
}
