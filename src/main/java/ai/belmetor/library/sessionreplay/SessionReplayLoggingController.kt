package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import ai.belmetor.library.sessionreplay.model.SessionLog
import ai.belmetor.library.util.TimeUtils
import ai.belmetor.library.util.extenstions.logVerbose
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

/**
 * Main implementation of [LoggingController] for controlling session replay logs, it enforces
 * limits/rules on storing session replay related files (Logs and Screenshots), before attempting to
 * store it.
 */
internal open class SessionReplayLoggingController(
    private val configurations: SessionReplayConfigurations,
) : LoggingController {
    /**
     * These counters have no locking. In the stores shown they are reached through one ordered
     * executor. The -1 start is replaced by resetCooldown in start before any cooldown check can
     * run.
     */
    private var cooldownStartMillis: Long = -1L
    private var cooldownLogCount: Int = 0
    private var logBytes = ZERO.toLong()
    private var screenshotBytes = ZERO.toLong()
    private var aggregateBytes = ZERO.toLong()
    private var loggingEnabled = false

    /**
     * Starts session replay logging providing the current total aggregate size of screenshot
     * directory.
     */
    override fun start(aggregateSize: Future<Long>) {
        resetCooldown()
        logBytes = ZERO.toLong()
        screenshotBytes = ZERO.toLong()
        // Blocks until the size is known. A null result keeps the previous aggregate. Stored files
        // never add to aggregateBytes, so the aggregate limit reflects only the size read here.
        aggregateSize.get()?.let { aggregateBytes = it }
        "== Aggregate bytes count -> ${aggregateBytes / (KILO * KILO)}MB(s)".logVerbose(
            tag = "BELMETOR-SR",
        )
        // Enabled only after the counters are reset and the aggregate size is read.
        loggingEnabled = true
    }

    /**
     * Stop session logging.
     *
     * After calling this method, if a new call to [checkLog] is done, it will result in an
     * [UNEXPECTED_FORMAT] being returned.
     *
     * To resume, a new call to [start] should be made.
     */
    override fun stop() {
        loggingEnabled = false
    }

    /**
     * Should be called when a session replay log is stored successfully, it records it for log-size
     * rules.
     *
     * @param bytes Size of the stored log in bytes
     */
    override fun recordLogStored(bytes: Int) {
        // Only stored logs advance the cooldown count. Stored screenshots count only toward the
        // screenshot size.
        cooldownLogCount++
        logBytes += bytes
    }

    /**
     * Should be called when a session replay screenshot is stored successfully, it records it for
     * screenshot-size rules.
     *
     * @param bytes Size of the stored screenshot file in bytes
     */
    override fun recordScreenshotStored(bytes: Long) {
        screenshotBytes += bytes
    }

    /**
     * Checks whether a [log] can be stored with current configurations and rules. The result of the
     * check is returned, possible Result codes:
     *
     * 1) UNEXPECTED_FORMAT, when logging is stopped or the type of [log] is not enabled
     * 2) AGGREGATE_SIZE_LIMIT_REACHED, when screenshot directory reached max bytes
     * 3) LOG_SIZE_LIMIT_REACHED, when logs directory reached max bytes
     * 4) CURRENT_COUNT_ON_COOLDOWN, when current log count falls in cool down period
     * 5) ALLOWED, when log is allowed to be stored
     *
     * @param log Log object required for logging check.
     * @return Result code of logging check
     */
    override fun checkLog(log: SessionLog): Int = when {
        // The first matching rule wins. Cooldown is checked last, so an expired window is reset
        // only when every other rule passes.
        !loggingEnabled || !isLogTypeAllowed(log) -> UNEXPECTED_FORMAT
        isAggregateLimitReached() -> AGGREGATE_SIZE_LIMIT_REACHED
        isLogSizeLimitReached() -> LOG_SIZE_LIMIT_REACHED
        checkCooldown() -> CURRENT_COUNT_ON_COOLDOWN
        else -> ALLOWED
    }

    /**
     * Checks whether a [log] can be stored with current configurations and rules. The
     * result of the check is returned, possible Result codes:
     *
     * 1) UNEXPECTED_FORMAT, when logging is stopped, [log] is not a screenshot or screenshots are
     * not enabled
     * 2) AGGREGATE_SIZE_LIMIT_REACHED, when screenshot directory reached max bytes
     * 3) SCREENSHOT_SIZE_LIMIT_REACHED, when screenshots directory reached max bytes
     * 4) NULL_SCREENSHOT, when screenshot object in ScreenshotLog is null
     * 5) ALLOWED, when screenshot is allowed to be stored
     *
     * @param log Log object required for logging check.
     * @return Result code of logging check
     */
    override fun checkScreenshot(log: ScreenshotLog): Int = when {
        !loggingEnabled || !isScreenshotLog(log) -> UNEXPECTED_FORMAT
        isAggregateLimitReached() -> AGGREGATE_SIZE_LIMIT_REACHED
        isScreenshotSizeLimitReached() -> SCREENSHOT_SIZE_LIMIT_REACHED
        // Null screenshots are checked after the size limits, so a limit code takes precedence.
        log.screenshot == null -> NULL_SCREENSHOT
        else -> ALLOWED
    }

    /**
     * "SCREENSHOT" logs are gated here by isReproStepsEnabled, while checkScreenshot uses
     * isReproScreenshotsEnabled. Unknown types are rejected.
     */
    private fun isLogTypeAllowed(log: SessionLog): Boolean = when (log.logType) {
        "USER_STEP" -> configurations.isUserStepsEnabled
        "NETWORK_LOG" -> configurations.isNetworkLogsEnabled
        "SCREENSHOT" -> configurations.isReproStepsEnabled
        "IBG_LOG" -> configurations.isIbgLogsEnabled
        else -> false
    }

    /**
     * Example: with maxLogsPerCooldown 10, once 10 logs are stored in the current window, further
     * logs get CURRENT_COUNT_ON_COOLDOWN until the window expires.
     */
    private fun isCooldownActive(): Boolean = (
        cooldownLogCount >= configurations.maxLogs
        ).also {
        if (it) {
            "Logs/Screenshots storing is on cool down".logVerbose(tag = "BELMETOR-SR")
        }
    }

    /**
     * Limits are whole or fractional MB rounded up to bytes. For example, 1.5 MB becomes ceil(1.5
     * * 1048576) = 1572864 bytes. A count equal to the limit already blocks.
     */
    private fun isLogSizeLimitReached(): Boolean = (
        logBytes >= configurations.maxSessionSize.toMB()
        ).also {
        if (it) {
            "Logs storing blocked (Max logs/session size reached)".logVerbose(
                tag = "BELMETOR-SR",
            )
        }
    }

    private fun isScreenshotSizeLimitReached(): Boolean = (
        screenshotBytes >=
            configurations.maxScreenshotsSizePerSession.toMB()
        ).also {
        if (it) {
            "Screenshots storing blocked (Max screenshots/session size reached)".logVerbose(
                tag = "BELMETOR-SR",
            )
        }
    }

    private fun isAggregateLimitReached(): Boolean = (
        aggregateBytes >=
            configurations.maxSdkSize.toMB()
        ).also {
        if (it) {
            "Logs/Screenshots storing blocked (Max aggregate reached)".logVerbose(
                tag = "BELMETOR-SR",
            )
        }
    }

    private fun isScreenshotLog(screenshotLog: SessionLog): Boolean =
        screenshotLog.logType == "SCREENSHOT" && configurations.isReproScreenshotsEnabled

    // Converts a size in megabytes to bytes, rounding up
    private fun Float.toMB(): Long = ceil(this * KILO * KILO).toLong()

    private fun checkCooldown(): Boolean {
        // if cool down period ended reset count to allow storing of new logs
        if (isCooldownExpired()) resetCooldown()
        // check if cool down is active again
        return isCooldownActive()
    }

    private fun resetCooldown() {
        cooldownStartMillis = TimeUtils.currentTimeMillis()
        cooldownLogCount = 0
    }

    /**
     * Example: with cooldownPeriodSeconds 5, the first check at least 5000 ms after the window
     * started resets the count and starts a new window.
     */
    private fun isCooldownExpired() = TimeUtils.currentTimeMillis() - cooldownStartMillis >= TimeUnit.SECONDS
        .toMillis(configurations.cooldownPeriodSeconds.toLong())

    private companion object {
        const val ZERO = 0
        const val KILO = 1024L

        // Result codes of the logging checks
        const val ALLOWED = 32
        // The screenshot store has no case for this code, so it turns into RESULT_NOT_STORABLE
        // there.
        const val UNEXPECTED_FORMAT = 64
        const val AGGREGATE_SIZE_LIMIT_REACHED = 129
        const val LOG_SIZE_LIMIT_REACHED = 130
        // Same value as LOG_SIZE_LIMIT_REACHED. Callers cannot tell the two apart by code.
        const val SCREENSHOT_SIZE_LIMIT_REACHED = 130
        const val CURRENT_COUNT_ON_COOLDOWN = 131
        const val NULL_SCREENSHOT = 256
    }
}
