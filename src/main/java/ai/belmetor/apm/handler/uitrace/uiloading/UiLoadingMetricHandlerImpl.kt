package ai.belmetor.apm.handler.uitrace.uiloading

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture

/**
 * Each stage is captured once. The loading starts at the earliest captured stage and ends at the
 * time given to [captureEventTime], else at the latest stage; each stage is sent as its offset
 * from the start, in microseconds.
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
        val captured = stages
        return ScreenLoadingCacheEntry().apply {
            startTime = start.timeStampMicro
            duration = finish.getDurationMicroStartingFrom(start)
            stages = captured.entries.associate { (id, time) ->
                stageKeys.getValue(id) to time.getDurationMicroStartingFrom(start)
            }.toMutableMap()
        }
    }
}
