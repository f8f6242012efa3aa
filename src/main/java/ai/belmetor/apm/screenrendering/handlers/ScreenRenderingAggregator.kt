/*
 * Collects slow and frozen frames for one screen. Start attaches a listener that sorts each
 * calculated frame into the wrapper's aggregated data. Stop fixes the duration and detaches that
 * same listener. Errors in either step are logged as non-fatal and not rethrown.
 */
package ai.belmetor.apm.screenrendering.handlers

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.screenrendering.collectors.FrameMetricsCollector
import ai.belmetor.apm.screenrendering.listeners.FrameDataListener
import ai.belmetor.apm.screenrendering.models.CalculatedFrame
import ai.belmetor.apm.screenrendering.models.ScreenRenderingWrapper
import ai.belmetor.apm.util.logNonFatal

internal class ScreenRenderingAggregator(
    private val collector: FrameMetricsCollector,
    private val apmLogger: InternalLogger
) {

    fun start(screenRenderingWrapper: ScreenRenderingWrapper) {
        runCatching {
            // Kept on the wrapper so stop can hand the same listener instance to stopCollecting.
            screenRenderingWrapper.frameDataListener = FrameDataListener { screenRenderingWrapper.accumulateFrame(it) }

            // If the window has already been released, no collection starts, though the listener
            // is still set.
            screenRenderingWrapper.window.get()?.let {
                collector.startCollecting(
                    window = it,
                    listener = screenRenderingWrapper.frameDataListener
                )
            }
        }.onFailure {
            apmLogger.logNonFatal("error while starting screen rendering collection in Aggregator", it)
        }
    }

    private fun ScreenRenderingWrapper.accumulateFrame(frameData: CalculatedFrame) {
        // Frozen is checked first, so a frame flagged both frozen and slow counts only as frozen,
        // and a frame flagged neither is dropped.
        if (frameData.isFrozen) {
            aggregatedData.frozenFrames.add(frameData.jankFrame)
            aggregatedData.frozenFramesTotalDuration += frameData.jankFrame.duration
        } else if (frameData.isSlow) {
            aggregatedData.slowFrames.add(frameData.jankFrame)
            aggregatedData.slowFramesTotalDuration += frameData.jankFrame.duration
        }
    }

    fun stop(screenRenderingWrapper: ScreenRenderingWrapper, endTimeStamp: Long, microTime: Long?) {
        runCatching {
            screenRenderingWrapper.aggregatedData.apply {
                // Duration is set only once. microTime is preferred, e.g. a start of 1_000 and a
                // microTime of 5_000 give 4_000. Without it, the end timestamp minus
                // startTimeStamp is used.
                if (duration == null) {
                    if (microTime != null) {
                        duration = microTime - this.startTimeInMicros
                    } else {
                        duration = endTimeStamp - this.startTimeStamp
                    }
                }
            }
            screenRenderingWrapper.window.get()?.let {
                collector.stopCollecting(
                    window = it,
                    listener = screenRenderingWrapper.frameDataListener
                )
            }
        }.onFailure {
            apmLogger.logNonFatal("error while stopping screen rendering collection in Aggregator", it)
        }
    }
}
