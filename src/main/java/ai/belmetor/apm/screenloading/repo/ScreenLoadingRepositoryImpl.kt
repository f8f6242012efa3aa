/*
 * Keeps the in-progress screen loadings keyed by screen name, each with its own metric handler.
 * Starting creates a handler, and the capture methods forward event times to that screen's
 * handler. Ending or flushing asks the handler for an entry and keeps it only if the validator
 * accepts it. An accepted entry is inserted into the cache under the wrapper's uiTraceId. The map
 * is a LimitedLinkedHashmap created with a limit of five.
 */
package ai.belmetor.apm.screenloading.repo

import ai.belmetor.apm.cache.handler.uitrace.UiLoadingCacheHandler
import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricHandler
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.sanitization.ItemValidator
import ai.belmetor.library.factory.Factory
import ai.belmetor.library.util.collections.LimitedLinkedHashmap

internal class ScreenLoadingRepositoryImpl(
    private val uiLoadingMetricHandlerFactory: Factory<UiLoadingMetricHandler>,
    private val screenLoadingCacheHandler: UiLoadingCacheHandler,
    private val nativeScreenLoadingStagesValidator: ItemValidator<ScreenLoadingCacheEntry>,
) : ScreenLoadingRepository {
    private val screenLoadings: MutableMap<String, ScreenLoadingWrapper> = LimitedLinkedHashmap(5)

    override fun startScreenLoadingIfAbsent(
        screenName: String,
        startTime: Long,
    ) {
        // Elvis starts a loading only when none exists, so an existing handler is kept;
        // startScreenLoading replaces it instead.
        screenLoadings[screenName] ?: startScreenLoading(screenName, startTime)
    }

    override fun startScreenLoading(screenName: String, startTime: Long) {
        // The start time fills the wrapper's uiTraceId slot and so becomes the id the cached entry
        // is inserted under.
        screenLoadings[screenName] =
            ScreenLoadingWrapper(uiLoadingMetricHandler = uiLoadingMetricHandlerFactory.create(), startTime)
    }

    override fun endScreenLoading(screenName: String) {
        // The entry is removed whether or not anything was cached, so a screen whose entry fails
        // validation is just dropped.
        screenLoadings[screenName]?.calculateDuration()
        screenLoadings.remove(screenName)
    }

    override fun captureEventTime(
        screenName: String,
        timeMetric: EventTimeMetricCapture,
    ) {
        // Always targets stage 9 and skips silently if the handler refuses it, unlike
        // captureEventTimeMetric, which captures any stage without asking.
        screenLoadings[screenName]?.let { wrapper ->
            wrapper.uiLoadingMetricHandler.takeIf { it.canCaptureStage(9) }?.captureStage(
                9,
                timeMetric,
            )
        }
    }

    override fun captureEventTimeMetric(
        screenName: String,
        timeMetric: EventTimeMetricCapture,
        stageId: Int,
    ) {
        screenLoadings[screenName]?.uiLoadingMetricHandler?.captureStage(stageId, timeMetric)
    }

    override fun captureEventTimeMetricIfPresent(
        screenName: String,
        timeMetric: EventTimeMetricCapture,
    ): Boolean {
        // Returns true whenever the screen has an open loading, whatever the handler did with the
        // time, and false otherwise.
        return screenLoadings[screenName]?.uiLoadingMetricHandler?.let {
            it.captureEventTime(timeMetric)
            true
        } ?: false
    }

    override fun clear() {
        screenLoadings.clear()
    }

    override fun flush() {
        // Each open loading is validated and cached before the map is emptied, unlike clear.
        screenLoadings.values.forEach { it.calculateDuration() }
        screenLoadings.clear()
    }

    private fun ScreenLoadingWrapper.calculateDuration(): Long? {
        // Yields the insert result, or null when the handler has no entry or validation rejects
        // it; callers here ignore it.
        return uiLoadingMetricHandler
            .getScreenLoadingEntry()
            ?.takeIf { nativeScreenLoadingStagesValidator.validate(it) }
            ?.let {
                screenLoadingCacheHandler.insert(it, uiTraceId)
            }
    }
}
