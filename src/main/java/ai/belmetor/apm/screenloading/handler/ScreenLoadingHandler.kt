/*
 * Keeps at most one pending screen loading entry in memory, paired with its UI trace id, and
 * writes it to the cache handler when it is replaced or flushed. reportScreenLoading flushes the
 * old entry and stores a new one. endScreenLoading adds MUS attributes to it when the ids match.
 * Pausing an activity, cacheCurrentTrace and reset flush it. The executor runs these behind the
 * feature flag, except endScreenLoading and reset, which run on the calling thread.
 * reportScreenLoadingWithTrace separately starts and stops a UI trace and caches that entry
 * directly.
 */
package ai.belmetor.apm.screenloading.handler

import ai.belmetor.apm.cache.handler.uitrace.UiLoadingCacheHandler
import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.model.UiTraceEndParams
import ai.belmetor.apm.uitrace.model.UiTraceInitParams
import ai.belmetor.apm.uitrace.repo.UiTraceRepository
import ai.belmetor.apm.uitrace.util.simpleClassName
import ai.belmetor.apm.util.ClassNameUtils
import ai.belmetor.apm.util.device.DeviceStateProvider2
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate

import android.app.Activity
import android.content.Context

import java.util.concurrent.Executor

internal class ScreenLoadingHandler(
    private val configurationProvider: ApmConfigurationProvider,
    private val cacheHandler: UiLoadingCacheHandler,
    private val executor: Executor,
    private val logger: InternalLogger,
    private val uiTracesRepo: UiTraceRepository,
    private val deviceStateProvider: DeviceStateProvider2,
    private val contextProvider: DependencyProvider<Context?>,
) : UiTraceActivityCallback {

    // currently working on this trace
    private var uiTraceId: Long? = null
    /**
     * cacheTrace sets this together with uiTraceId, and clearCurrentTrace clears them together, so
     * the pair is either both set or both null.
     */
    private var cachedTrace: ScreenLoadingCacheEntry? = null

    override fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {
        executeIfFeatureEnabled(
            "error while reporting ScreenLoading",
            "onActivityPaused",
        ) {
            clearCurrentTrace()
        }
    }

    fun reset() {
        clearCurrentTrace()
    }

    fun endScreenLoading(timeStamp: Long, uiTraceId: Long) {
        try {
            // With no pending entry, the call does nothing and logs nothing.
            cachedTrace?.let { cachedTrace ->
                if (this.uiTraceId != uiTraceId) {
                    // A mismatched id means the end belongs to a different screen than the pending
                    // one, so the entry is left untouched.
                    logger.warn("endScreenLoading not reported because of invalid uiTraceId")
                } else if (timeStamp <= 0) {
                    attachZeroMusDuration(cachedTrace)
                } else {
                    attachMusTimings(cachedTrace, timeStamp)
                }
            }
        } catch (e: Throwable) {
            logger.logNonFatal("error while reporting endScreenLoading", e)
        }
    }

    /**
     * Moves the end of the measurement from the first-display point to the given timestamp.
     * Example: startTime 1000 and duration 300 give a ttid of 1300; a timeStamp of 1800 then makes
     * duration 800, esl_mus_st 1300 and esl_mus 500. A timestamp before the ttid point yields a
     * negative esl_mus.
     */
    private fun attachMusTimings(cachedTrace: ScreenLoadingCacheEntry, timeStamp: Long) {
        val ttidTimeStamp = cachedTrace.startTime + cachedTrace.duration
        val updatedScreenLoadingDuration = timeStamp - cachedTrace.startTime
        val musDuration = timeStamp - ttidTimeStamp

        // Duration is overwritten only after ttidTimeStamp is computed, because that value reads
        // the old duration.
        cachedTrace.duration = updatedScreenLoadingDuration

        cachedTrace.putAttribute("esl_mus_st", ttidTimeStamp)
        cachedTrace.putAttribute("esl_mus", musDuration)
    }

    /**
     *  When the end timestamp isn't positive, simply put the MUS duration attribute to 0
     *  without adjusting screen loading duration or MUS start time.
     */
    private fun attachZeroMusDuration(cachedTrace: ScreenLoadingCacheEntry) {
        cachedTrace.putAttribute("esl_mus", 0L)
    }

    fun reportScreenLoadingWithTrace(
        screenName: String,
        startTimeStamp: Long,
        duration: Long,
        attributes: Map<String, Number>?,
    ) {
        executor.execute {
            try {
                // The UI trace is started and stopped first; a null result skips caching entirely
                // at the apply below.
                val traceCacheModel = createUiTraceEntry(screenName, startTimeStamp, duration)
                val cachedScreenLoadingEntry =
                    ScreenLoadingCacheEntry().apply {
                        this.startTime = startTimeStamp
                        this.duration = duration
                        // Attributes are stored here as given, unlike cacheTrace, which converts
                        // each value to Long.
                        this.attributes = attributes
                    }

                traceCacheModel?.apply {
                    traceEntry = cachedScreenLoadingEntry
                    // The entry is keyed by startTimeStamp, the same value used as the trace id
                    // when the trace was started.
                    cacheHandler.insert(cachedScreenLoadingEntry, startTimeStamp)
                }
            } catch (e: Throwable) {
                logger.logNonFatal("Error while reporting manual screen loading with trace", e)
            }
        }
    }

    private fun createUiTraceEntry(
        viewName: String,
        startTime: Long,
        duration: Long,
    ): TraceCacheModel? {
        val context = contextProvider.invoke()
        val currentActivity: Activity? =
            synchronized(BelmetorInternalTrackingDelegate.getInstance()) {
                BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity()
            }
        // The runtime id joins name and start time, so "Home" at 1000 becomes "Home1000". Start
        // and stop must use the same string to match.
        val traceName = "$viewName$startTime"

        uiTracesRepo.startTrace(
            runtimeTraceId = traceName,
            initModel = UiTraceInitParams(
                traceId = startTime,
                timeStampMicros = startTime,
                startTimeMicro = startTime,
                batteryLevel = context?.let { deviceStateProvider.getBatteryLevel(it) } ?: -1,
                isPowerSaveModeEnabled = context?.let { deviceStateProvider.isPowerSaveModeEnabled(it) },
                screenOrientation = deviceStateProvider.getScreenOrientation(currentActivity),
                name = viewName,
                screenTitle = viewName,
                false,
            ),
        )

        val endParams = UiTraceEndParams(
            activityClassName = currentActivity?.javaClass?.simpleClassName.orEmpty(),
            moduleName = ClassNameUtils.getClassName(ScreenLoadingHandler::class.java),
            refreshRate = context?.let { deviceStateProvider.getRefreshRate(it) } ?: 0,
            elapsedTimeMicro = startTime + duration,
        )

        return uiTracesRepo.stopTrace(runtimeTraceId = traceName, params = endParams)
    }

    private fun cacheTrace(
        startTime: Long,
        duration: Long,
        uuid: Long,
        attributes: Map<String, Number>?,
    ): Unit =
        ScreenLoadingCacheEntry()
            .apply {
                this.startTime = startTime
                this.duration = duration
                // Each attribute value is truncated to Long, so 2.7 is stored as 2. A null map
                // adds no attributes.
                attributes?.forEach { (key, value) ->
                    putAttribute(key, value.toLong())
                }
            }.let {
                this.cachedTrace = it
                this.uiTraceId = uuid
            }

    fun cacheCurrentTrace() {
        executeIfFeatureEnabled(
            "Failed to cache current screenLoading trace",
            "cacheCurrentTrace",
        ) {
            clearCurrentTrace()
        }
    }

    fun reportScreenLoading(
        startTime: Long,
        duration: Long,
        uuid: Long,
        attributes: Map<String, Number>?,
    ) {
        executeIfFeatureEnabled(
            "error while reporting ScreenLoading",
            "reportScreenLoading",
        ) {
            cacheTraceAndFlush(startTime, duration, uuid, attributes)
        }
    }

    private fun cacheTraceAndFlush(
        startTime: Long,
        duration: Long,
        uuid: Long,
        attributes: Map<String, Number>?,
    ) {
        // Clear and cache the current trace before caching the new screen loading trace
        clearCurrentTrace()
        cacheTrace(startTime, duration, uuid, attributes)
    }

    private fun clearCurrentTrace() {
        val cachedE = cachedTrace
        val uiTraceId = uiTraceId

        // Both halves of the pair are required, and the entry is inserted under its UI trace id.
        if (cachedE != null && uiTraceId != null) {
            cacheHandler.insert(cachedE, uiTraceId)
        }

        // Clearing after the insert keeps the next flush from writing the same entry twice.
        this.uiTraceId = null
        cachedTrace = null
    }

    /**
     * Runs [block] on the executor if the screen loading feature is enabled, otherwise logs that
     * [apiName] was skipped. Any failure is reported with [errorMessage].
     */
    private inline fun executeIfFeatureEnabled(
        errorMessage: String,
        apiName: String,
        crossinline block: () -> Unit,
    ) {
        executor.execute {
            try {
                // The flag is read when the task runs on the executor, not when it is scheduled.
                if (configurationProvider.isScreenLoadingFeatureEnabled) {
                    block()
                } else {
                    logger.warn(
                        "CPScreenLoadingHandler.$apiName was not called because feature is disabled",
                    )
                }
            } catch (e: Throwable) {
                logger.logNonFatal(errorMessage, e)
            }
        }
    }
}
