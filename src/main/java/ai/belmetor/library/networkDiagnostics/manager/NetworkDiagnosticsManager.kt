/*
 * Counts succeeded and failed network requests per day in a today/yesterday wrapper. It reports
 * yesterday's counts through a callback when at least 70% of them failed. init loads the cached
 * wrapper only while diagnostics are enabled; until then wrapper stays null and every increment is
 * dropped. Increments, timed dumps and init are queued on the ordered executor under one tag, and
 * the scheduled executor only acts as a timer that posts work back onto that queue. The wrapper is
 * saved after five counted requests, ten seconds after the latest request, or when a session
 * finishes.
 */
package ai.belmetor.library.networkDiagnostics.manager

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.networkDiagnostics.caching.NetworkDiagnosticsCache
import ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfigurationProvider
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnostics
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsCallback
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapper
import ai.belmetor.library.networkDiagnostics.model.totalCount
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.Clock
import ai.belmetor.library.util.DateFormatter
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.OrderedExecutorService

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class NetworkDiagnosticsManager(
    private val executor: OrderedExecutorService,
    private val configurationProvider: NetworkDiagnosticsConfigurationProvider,
    private val cachingManager: NetworkDiagnosticsCache,
    private val scheduledExecutor: ScheduledExecutorService,
    private val mainThreadExecutor: Executor
) : NetworkDiagnosticsManagerApi {

    /**
     * Null until init has loaded the cache with diagnostics enabled.
     */
    private var wrapper: NetworkDiagnosticsWrapper? = null
    /**
     * Requests counted since the last save; only dumpToCache resets it, and only after it writes.
     */
    private var requestCount = 0
    private var scheduledDump: ScheduledFuture<*>? = null
    private var subscription: IBGDisposable? = null

    override fun init() {
        // The wrapper must be loaded before resetWrapperIfStale reads it. The rollover changes
        // only memory, so it reaches the cache only at the next dump with requestCount above zero.
        executeInBackground {
            if (configurationProvider.networkDiagnosticsEnabled) {
                BelmetorSDKLogger.v("BELMETOR-Core", "Loading cached network diagnostics")
                wrapper = cachingManager.load()
                subscribeToSdkCoreEvents()
                resetWrapperIfStale()
            }
        }
    }

    override fun onRequestFailed() {
        executeInBackground {
            incrementFailedCount()
        }
    }

    override fun onRequestSucceeded() {
        executeInBackground {
            incrementSucceededCount()
        }
    }

    /**
     * When runSynchronously is true, the cancel and save run on the caller's thread instead of
     * waiting in the executor queue.
     */
    override fun onSessionEnded(runSynchronously: Boolean) {
        BelmetorSDKLogger.v("BELMETOR-Core", "Session ended. Dumping network diagnostics to cache")
        BelmetorSDKLogger.d("BELMETOR-Core", "ND: $wrapper")

        val sessionBlock = {
            cancelScheduledDump()
            dumpToCache()
        }

        if (runSynchronously) {
            sessionBlock()
        } else {
            executeInBackground {
                sessionBlock()
            }
        }
    }

    /**
     * This runs on the caller's thread, not the executor. Example: yesterday totalCount 10 with
     * failCount 7 gives 0.7, so it reports; failCount 6 gives 0.6, so it does nothing.
     */
    override fun reportDiagnostics(callback: NetworkDiagnosticsCallback) {
        if (wrapper != null) {
            val totalCount = wrapper!!.yesterday.totalCount
            val failCount = wrapper!!.yesterday.failCount
            if (hasReachedFailureThreshold(totalCount, failCount)) {
                val dateString =
                    with(DateFormatter) { wrapper!!.yesterday.date.format("dd-MM-yyyy") }
                BelmetorSDKLogger.v("BELMETOR-Core", "Calling NetworkDiagnosticsCallback with: Date \"s1\", Total requests count \"s2\", And failed requests count \"s3\"".replace("\"s1\"", dateString).replace("\"s2\"", totalCount.toString()).replace("\"s3\"", failCount.toString()))

                // The date and counts are captured before zeroing, so the callback gets the
                // reported values even though it runs later on the main thread.
                mainThreadExecutor.execute {
                    callback.onReady(dateString, totalCount, failCount)
                }
                // Zeroing yesterday stops a second report in memory. It is saved to the cache
                // straight away.
                wrapper = wrapper!!.copy(
                    yesterday = wrapper!!.yesterday.copy(
                        successCount = 0,
                        failCount = 0
                    )
                )
                // It saves here directly because dumpToCache would skip the write when
                // requestCount is 0.
                cachingManager.save(wrapper!!)
            }
        }
    }

    override fun clearCache() {
        cachingManager.clear()
    }

    private fun incrementFailedCount() {
        // Example: three failures after init give today.failCount 3 and requestCount 3, with a
        // timer pending.
        if (configurationProvider.networkDiagnosticsEnabled && wrapper != null) {
            requestCount++
            wrapper = wrapper!!.copy(
                today =
                wrapper!!.today.copy(failCount = wrapper!!.today.failCount + 1)
            )
            BelmetorSDKLogger.d("BELMETOR-Core", "ND: Number of failed requests increased: ${wrapper?.today}")
            evaluateRequestCount()
        }
    }

    private fun incrementSucceededCount() {
        if (configurationProvider.networkDiagnosticsEnabled && wrapper != null) {
            requestCount++
            wrapper = wrapper?.copy(
                today =
                wrapper!!.today.copy(successCount = wrapper!!.today.successCount + 1)
            )
            BelmetorSDKLogger.d("BELMETOR-Core", "ND: Number of succeeded requests increased: ${wrapper?.today}")
            evaluateRequestCount()
        }
    }

    /**
     * Each counted request cancels the pending timer, so the ten seconds run from the latest
     * request. The fifth request since the last save writes immediately instead.
     */
    private fun evaluateRequestCount() {
        cancelScheduledDump()
        if (requestCount >= MAXIMUM_REQUEST_COUNT_THRESHOLD) {
            BelmetorSDKLogger.v("BELMETOR-Core", "Request count threshold reached. Dumping network diagnostics to cache")
            BelmetorSDKLogger.d("BELMETOR-Core", "ND: $wrapper")
            dumpToCache()
        } else {
            scheduleDumpTimer()
        }
    }

    private fun dumpToCache() {
        // With no requests counted since the last save, nothing is written, so a session with no
        // traffic leaves the cache untouched.
        if (requestCount > 0 && wrapper != null) {
            cachingManager.save(wrapper!!)
            resetRequestCount()
        }
    }

    private fun cancelScheduledDump() {
        // Passing false lets an already running timer task finish; that task only queues
        // onDumpTimeout, which skips the write once the count has been reset.
        scheduledDump?.cancel(false)
        scheduledDump = null
    }

    private fun onDumpTimeout() {
        BelmetorSDKLogger.v("BELMETOR-Core", "Network diagnostics timed dumping to cache")
        BelmetorSDKLogger.d("BELMETOR-Core", "ND: $wrapper")

        dumpToCache()
    }

    /**
     * The timer thread never touches state itself; it queues onDumpTimeout so the save stays in
     * order with the increments.
     */
    fun scheduleDumpTimer() {
        scheduledDump = scheduledExecutor.schedule(Runnable {
            executeInBackground {
                onDumpTimeout()
            }
        }, DUMPING_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS)
    }

    private fun resetRequestCount() {
        requestCount = 0
    }

    fun subscribeToSdkCoreEvents() {
        subscription = IBGCoreEventSubscriber.subscribe(::handleSDKCoreEvents)
    }

    private fun handleSDKCoreEvents(coreEvent: IBGSdkCoreEvent) {
        when (coreEvent) {
            // The crashed-session flag selects synchronous saving, so after a crash the counts are
            // written on the event thread right away rather than queued.
            IBGSdkCoreEvent.V3Session.V3SessionFinished -> onSessionEnded(
                SettingsManager.getInstance().isCrashedSession
            )
            else -> {}
        }
    }

    /**
     * Every task here uses the same tag.
     */
    private fun executeInBackground(runnable: Runnable) {
        executor.execute(NETWORK_DIAGNOSTICS_EXECUTOR_TAG, runnable)
    }

    // At least 70% of the requests have failed
    private fun hasReachedFailureThreshold(
        totalCount: Int,
        failCount: Int
    ): Boolean {
        // Float division keeps fractions: 7 / 10 gives 0.7, while integer division would give 0. A
        // zero total never reports.
        return totalCount > 0 && failCount / totalCount.toFloat() >= 0.7f
    }

    // Moves the stored day to the previous-day slot once the date has changed
    private fun resetWrapperIfStale() {
        val currentWrapper = wrapper
        // Any date other than today, even several days back, moves the stored today into yesterday
        // and starts a fresh today.
        if (currentWrapper != null && currentWrapper.today.date != Clock.today()) {
            wrapper = NetworkDiagnosticsWrapper(
                today = NetworkDiagnostics(),
                yesterday = currentWrapper.today
            )
        }
    }

    internal companion object {
        /**
         * Delay after the latest counted request before a timed save.
         */
        private const val DUMPING_TIMEOUT_MILLISECONDS = 10_000L
        /**
         * Counted requests that force an immediate save.
         */
        private const val MAXIMUM_REQUEST_COUNT_THRESHOLD = 5

        private const val NETWORK_DIAGNOSTICS_EXECUTOR_TAG = "NetworkDiagnostics"
    }
}
