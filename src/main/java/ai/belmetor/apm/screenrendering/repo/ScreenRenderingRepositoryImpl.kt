/*
 * Tracks active screen rendering captures by key. Each capture is a wrapper that holds a weak
 * window reference, a UI trace id and aggregated frame data. Starting a capture passes the new
 * wrapper to the aggregator and stores it. Updating or ending a capture calls the aggregator's
 * stop with the caller's times, while removing and saving hands the wrapper to the frame handler
 * instead. Ending all captures or flushing them stops every stored wrapper at one shared
 * timestamp; only ending all also clears the rendering cache and updates and saves session
 * metadata.
 */
package ai.belmetor.apm.screenrendering.repo

import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingCache
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingFrameHandler
import ai.belmetor.apm.screenrendering.handlers.ScreenRenderingAggregator
import ai.belmetor.apm.screenrendering.models.BelmetorAggregatedFrameData
import ai.belmetor.apm.screenrendering.models.ScreenRenderingWrapper
import android.view.Window
import java.lang.ref.WeakReference

internal class ScreenRenderingRepositoryImpl(
    private val screenRenderingAggregator: ScreenRenderingAggregator,
    private val sessionMetaDataCacheHandler: SessionMetaDataCacheHandler,
    private val screenRenderingCacheHandler: ScreenRenderingCache,
    private val screenRenderingSaveStrategy: ScreenRenderingFrameHandler,
) : ScreenRenderingRepository {

    /**
     * The insertion-ordered map makes end-all and flush stop captures in the order they were
     * started.
     */
    private val screenRenderingCaptureHandlers = linkedMapOf<String, ScreenRenderingWrapper>()
    override fun startCapture(
        keyIdentifier: String,
        window: Window,
        screenName: String,
        startTimeStamp: Long,
        startTimeInMicros: Long,
        uiTraceId: Long,
    ) {
        // A second start for a key already tracked is ignored, so the first window, trace id and
        // start times are kept.
        val screenRenderingCaptureHandler = screenRenderingCaptureHandlers[keyIdentifier]
        if (screenRenderingCaptureHandler == null) {
            val screenRenderingAggregatedData = BelmetorAggregatedFrameData(
                startTimeStamp = startTimeStamp,
                startTimeInMicros = startTimeInMicros
            )

            // The weak reference keeps this map from holding the window in memory after it is
            // otherwise released.
            val screenRenderingWrapper = ScreenRenderingWrapper(
                WeakReference(window),
                uiTraceId, screenRenderingAggregatedData
            )
            screenRenderingAggregator.start(screenRenderingWrapper)
            screenRenderingCaptureHandlers[keyIdentifier] = screenRenderingWrapper
        }
    }

    override fun updateCapture(
        keyIdentifier: String,
        screenName: String,
        timeStampMicro: Long,
        microTime: Long?,
    ) {
        // The aggregator is stopped but the wrapper stays in the map, so a later remove, end-all
        // or flush calls stop on it again.
        val handler = screenRenderingCaptureHandlers[keyIdentifier]
        handler?.let { screenRenderingAggregator.stop(it, timeStampMicro, microTime) }
    }

    override fun endAllCaptures() {
        // The time is captured once, before the loop, so every wrapper ends at the same timestamp.
        val eventTimeMetricCapture = EventTimeMetricCapture()
        screenRenderingCaptureHandlers.forEach { (_, screenRenderingWrapper) ->
            screenRenderingAggregator.stop(
                screenRenderingWrapper,
                eventTimeMetricCapture.timeStampMicro,
                eventTimeMetricCapture.microTime
            )
        }
        // The map is cleared after the loop, not during it, so forEach never iterates over a map
        // that is changing.
        screenRenderingCaptureHandlers.clear()
        screenRenderingCacheHandler.clearScreenRenderings()
        sessionMetaDataCacheHandler.updateSessionMetaData()
        sessionMetaDataCacheHandler.saveSessionMetaData()
    }

    override fun removeAndSave(keyIdentifier: String) {
        // An unknown key returns early. A saved wrapper is handed to the save strategy without
        // being stopped here.
        val handler: ScreenRenderingWrapper = screenRenderingCaptureHandlers.remove(keyIdentifier) ?: return
        screenRenderingSaveStrategy.saveWrapper(handler)
    }

    override fun removeAndEndCapture(
        keyIdentifier: String,
        timeStampMicro: Long,
        microTime: Long?,
    ) {
        // The entry is removed before stop runs, so the key is already free for a new start even
        // if stop throws.
        val handler: ScreenRenderingWrapper? = screenRenderingCaptureHandlers.remove(keyIdentifier)

        handler?.let { screenRenderingAggregator.stop(it, timeStampMicro, microTime) }
    }

    override fun flushCaptures() {
        val eventTimeMetricCapture = EventTimeMetricCapture()
        // The keys are copied to a list because entries are removed during iteration. Unlike
        // endAllCaptures, this leaves the rendering cache and session metadata untouched.
        screenRenderingCaptureHandlers.keys
            .toList()
            .forEach { key ->
                val captureHandler = screenRenderingCaptureHandlers.remove(key) ?: return@forEach
                // runCatching swallows a failing stop, so one wrapper's error does not prevent the
                // remaining keys from being removed and stopped.
                runCatching {
                    screenRenderingAggregator.stop(
                        captureHandler,
                        eventTimeMetricCapture.timeStampMicro,
                        eventTimeMetricCapture.microTime
                    )
                }
            }
    }
}
