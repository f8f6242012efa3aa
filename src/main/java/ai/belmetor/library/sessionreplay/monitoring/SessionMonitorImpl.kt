/*
 * Keeps one SRAnalytics object per session and stores it after each update. log(sessionId) creates
 * it and shutdown() clears it. Between those calls, the record methods filter their Int flags by
 * bit masks and apply changes through mutate. While analytics is null, every update and store is
 * skipped.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.screenshot.analytics.AnalyticsEvent
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.model.SessionLog
import ai.belmetor.library.util.extenstions.logDWithThreadName

internal class SessionMonitorImpl(
    private val dataStore: DataStore,
    private val configurationsProvider: SessionReplayConfigurations
) : SessionMonitor {
    private var analytics: SRAnalytics? = null


    /**
     * Mask 0b10100000 (160). An entry is captured when its flags share either bit, so 32, 128 and
     * 130 pass while 1 or 3 do not.
     */
    private val configurations: Int
        get() {
            return FLAG_COUNT_DROP or FLAG_DROP
        }

    /**
     * Finds the innermost [CodedException] in the cause chain, falling back to [error] itself.
     */
    private fun findReproException(error: Throwable): CodedException? {
        // Each later CodedException down the chain overwrites found, so the deepest one wins. The
        // cast gives null when nothing in the chain, error included, is a CodedException.
        var found = error
        var next = error.cause
        while (next != null) {
            if (next is CodedException) found = next
            next = next.cause
        }
        return found as? CodedException
    }


    override fun log(sessionId: String) {
        "[Monitoring] Initializing logging controller".logDWithThreadName("BELMETOR-SR")
        // Replaces any earlier analytics. Quality and mode are set only when repro screenshots are
        // enabled.
        analytics = SRAnalytics(sessionId).also {
            if (configurationsProvider.isReproScreenshotsEnabled) {
                it.screenshotQuality = configurationsProvider.effectiveReproMode
                it.capturingMode = configurationsProvider.effectiveScreenshotMode
            }
        }
    }

    override fun onNewEvent(event: AnalyticsEvent) {
        when (event) {
            is AnalyticsEvent.ScreenshotCaptureErrorEvent -> {
                // The code is recorded only while repro screenshots are available and analytics
                // exists.
                analytics.takeIf { configurationsProvider.isReproScreenshotsAvailable }
                    ?.errors?.let { errors ->
                        errors.add(event.errorCode)
                        analytics?.let { dataStore.storeLog(it.copy()) }
                    }
            }
            else -> {}
        }
    }

    override fun recordLogStatus(log: SessionLog, flags: Int) {
        // Flags with neither mask bit leave the log uncounted. Otherwise the type counter rises,
        // and the drop counter rises only for flags equal to SESSION (130).
        if (!flags.isCapturing()) return
        addLogEntry(log)
        mutateIfFlagged(flags) { it.sessionStorageViolationDrops++ }
        analytics?.let { dataStore.storeLog(it.copy()) }
    }

    override fun recordScreenshotStatus(flags: Int) {
        if (!flags.isCapturing()) return
        // Every captured screenshot is counted, even a dropped one: flags 130 raise both counters.
        mutate { it.screenshotsCount++ }
        mutateIfFlagged(flags) { it.screenshotsStorageViolationDrops++ }
        analytics?.let { dataStore.storeLog(it.copy()) }
    }

    override fun recordError(throwable: Throwable) {
        throwable ?: return
        findReproException(throwable)?.let { exception -> mutate { it.errors.add(exception.code) } }
        analytics?.let { dataStore.storeLog(it.copy()) }
    }

    override fun applyConfigurations(configurations: SRCapabilityCodes) {
        mutate { it.errors.addAll(configurations.collectCodes()) }
        analytics?.let { dataStore.storeLog(it.copy()) }
    }

    private fun addLogEntry(log: SessionLog) {
        mutate {
            when (log.logType) {
                "NETWORK_LOG" -> ++it.networkLogsCount
                "USER_STEP" -> ++it.userStepsCount
                "IBG_LOG" -> ++it.ibgLogsCount
                "SCREENSHOT" -> ++it.screenshotsMetadataCount
            }
        }
    }

    private fun Int.isCapturing(): Boolean {
        // Parses as (this and configurations) > 0, since infix and binds tighter than >.
        return this and configurations > 0
    }

    /**
     * Whether the flags mark the entry as dropped.
     */
    private fun Int.isDropFlagged(): Boolean {
        return this and FLAG_DROP > 0
    }


    private fun mutateIfFlagged(flag: Int, mutation: (SRAnalytics) -> Unit) {
        // when compares the whole value, so 128 or 160 pass this check yet change nothing.
        if (!flag.isDropFlagged()) return
        mutate {
            when (flag) {
                // The caller's mutation runs only for SESSION. SAMPLING always bumps
                // samplingDrops.
                AGGREGATE -> it.aggregateStorageViolation = true
                SESSION -> mutation(it)
                SAMPLING -> it.samplingDrops++
            }
        }
    }

    private fun mutate(mutation: (SRAnalytics) -> Unit) {
        analytics?.let(mutation)
    }

    override fun shutdown() {
        "[Monitoring] Shutting down logging controller".logDWithThreadName("BELMETOR-SR")
        analytics = null
    }

    companion object {
        /**
         * Flags that decide whether an entry is tracked at all.
         */
        private const val FLAG_COUNT_DROP = 1 shl 5 // 0b00100000
        private const val FLAG_DROP = 1 shl 7 // 0b10000000

        /**
         * Culprits of dropping data, each carrying [FLAG_DROP].
         */
        private const val AGGREGATE = FLAG_DROP or 1
        private const val SESSION = FLAG_DROP or 2
        private const val SAMPLING = FLAG_DROP or 3
    }
}
