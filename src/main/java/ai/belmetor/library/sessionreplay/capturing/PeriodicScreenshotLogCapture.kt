package ai.belmetor.library.sessionreplay.capturing

import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.screenshot.ScreenshotCaptorImpl
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.BelmetorSDKLogger

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Captures periodic screenshots at regular intervals defined by [intervalMillis].
 *
 * This strategy uses a [ScheduledExecutorService] to trigger screenshot captures with a fixed delay. Each capture
 * request is sent via [captureScreenshot] and forwarded to the configured [LogReceiver], tagged with capture type 2.
 *
 * ⚠️ This strategy tracks the timestamp of the last dispatched log from any source and enforces a cooldown period
 * before capturing when the last capture type was 0 or 1 (a manual or navigation-triggered log).
 *
 * In that case, the system waits for the current interval duration before resuming periodic captures.
 *
 * This ensures that screenshots triggered by specific user actions are not immediately followed by a periodic one,
 * maintaining a meaningful spacing between captures.
 *
 * @param configurations The session replay configuration used to determine the capture interval.
 * @param executor The [ScheduledExecutorService] used to schedule periodic screenshot tasks.
 * @param receiver The receiver to which built log models (with bitmaps) are forwarded.
 * @param settingsManager Used to check flag-secure status.
 * @param trackingDelegate Provides access to the current foreground activity.
 * @param screenshotCaptor Handles the actual screenshot rendering and callback dispatching.
 */
internal class PeriodicScreenshotLogCapture(
    receiver: LogReceiver,
    private val configurations: SessionReplayConfigurations,
    private val executor: ScheduledExecutorService,
    settingsManager: SettingsManager,
    trackingDelegate: BelmetorInternalTrackingDelegate = BelmetorInternalTrackingDelegate.getInstance(),
    screenshotCaptor: ScreenshotCaptor = ScreenshotCaptorImpl,
) : BaseScreenshotLogCapture(
        receiver,
        trackingDelegate,
        screenshotCaptor,
        settingsManager,
    ) {
    /**
     * Replaced on every reschedule and cleared on stop.
     */
    private var scheduledTask: ScheduledFuture<*>? = null
    /**
     * The interval the current schedule was created with, compared after each capture to detect a
     * configuration change.
     */
    private var lastIntervalMillis: Long? = null
    /**
     * Once set, neither scheduleCapture nor runPeriodicCapture does any more work, so a run
     * already in progress cannot start a new schedule after stop.
     */
    private val stopped = AtomicBoolean(false)

    /**
     * Triggers a periodic screenshot and reschedules if the configuration changed.
     *
     * This method is called by the scheduled executor with a fixed delay. It attempts to:
     * 1. Capture a [ScreenshotLog] via [captureScreenshot].
     * 2. Reschedule the execution with a new delay if the configured `intervalMillis` differs from the last used value.
     *
     * This ensures dynamic updates to the configuration are reflected without restarting the entire system.
     *
     * @see computeInitialDelay
     * @see scheduleCapture
     */
    private fun runPeriodicCapture() {
        try {
            // Checked first because a run can already be executing when onStop cancels the task.
            if (stopped.get()) return
            // When the receiver refuses a periodic capture, this tick is skipped and the existing
            // schedule continues unchanged.
            if (!receiver.shouldReceiveScreenshot(2)) {
                BelmetorSDKLogger.v(
                    "BELMETOR-SR",
                    "PeriodicSRScreenshotLogCapture: skipping capture — receiver rejected request.",
                )
                return
            }
            // Cooldown applies only after capture modes 0 or 1; after any other mode the tick
            // captures at once.
            receiver.lastSource.let { captureMode ->
                val lastCaptureWasUserInitiated =
                    captureMode == 0 ||
                        captureMode == 1
                val shouldEnforceCooldown = lastCaptureWasUserInitiated
                // Example: last log at t=10000 with a 3000 ms interval; a tick at t=12000 is in
                // cooldown, and rescheduling sets the initial delay to the remaining 1000 ms.
                if (shouldEnforceCooldown && isInCooldown()) {
                    BelmetorSDKLogger.d(
                        "BELMETOR-SR",
                        "PeriodicSRScreenshotLogCapture: skipping capture —\n respecting cooldown after manual or navigation-triggered log\n ",
                    )
                    // Reschedule to respect updated user interaction
                    scheduleCapture()
                    return
                }
                // Stop may have been requested while the cooldown check ran.
                if (stopped.get()) return@let
                captureScreenshot(2)
                // Enforce update rate after each capture
                if (lastIntervalMillis != intervalMillis) {
                    BelmetorSDKLogger.d(
                        "BELMETOR-SR",
                        "PeriodicSRScreenshotLogCapture: capture interval changed, rescheduling task.",
                    )
                    scheduleCapture()
                }
            }
        } catch (e: InterruptedException) {
            BelmetorSDKLogger.d("BELMETOR-SR", "PeriodicSRScreenshotLogCapture: scheduled capture task was interrupted.")
            throw e
        } catch (e: Throwable) {
            BelmetorSDKLogger.e(
                "BELMETOR-SR",
                "PeriodicSRScreenshotLogCapture: unhandled exception during scheduled capture.",
                e,
            )
        }
    }

    /**
     * Compute the initial delay before the next capture is scheduled.
     *
     * If the last capture type was 0 or 1 (manual or navigation-triggered),
     * the delay will be set to the remaining time in the cooldown period ([remainingCooldownMillis]).
     * Otherwise, the method returns 0 ms, meaning the capture may occur immediately.
     *
     * This method is used by [scheduleCapture] to dynamically determine how long to wait
     * before the next screenshot is taken, ensuring that user-initiated captures are not
     * immediately followed by periodic captures.
     *
     */
    private fun computeInitialDelay(): Long {
        val captureMode = receiver.lastSource
        return when (captureMode) {
            // Only after modes 0 or 1 is the first run delayed, by the remaining cooldown;
            // otherwise it runs immediately.
            0, 1 -> remainingCooldownMillis
            else -> 0L
        }
    }

    /**
     * Determines whether the current time falls within the cooldown window after the last log dispatch.
     *
     * The cooldown ends at: [lastLogTimestamp] + [intervalMillis].
     *
     * If the current system time is before or equal to that point, it means the last log is still "recent enough"
     * that we should avoid scheduling a new screenshot.
     *
     */
    private fun isInCooldown(): Boolean =
        System.currentTimeMillis() <=
            receiver.lastLogTimestamp + intervalMillis

    /**
     * Returns the number of milliseconds remaining in the cooldown window, starting from now.
     *
     * This value is clamped to a minimum of 0 and represents how long the strategy should
     * wait before resuming periodic capture after the last log was dispatched.
     *
     */
    private val remainingCooldownMillis: Long
        get() =
            (
                receiver.lastLogTimestamp +
                    intervalMillis -
                    System.currentTimeMillis()
            ).coerceAtLeast(0L)

    override fun onStart() {
        scheduleCapture()
    }

    /**
     * Schedules the next periodic capture with a fixed delay between executions.
     *
     * This method ensures that screenshot captures are executed at the configured interval.
     * It first cancels any existing scheduled task. If the cancellation is successful or if
     * there is no existing task, it schedules a new one using [ScheduledExecutorService.scheduleWithFixedDelay].
     *
     * The delay between executions is determined by [intervalMillis], and the initial delay by [computeInitialDelay].
     *
     * Scheduling is only performed if the strategy has not been stopped.
     *
     * @see ScheduledExecutorService.scheduleWithFixedDelay
     */
    private fun scheduleCapture() {
        if (stopped.get()) return
        // cancel returns false when the task had already completed or been cancelled, and then no
        // new task is scheduled. With no task yet, the null-safe call gives null, which passes the
        // check.
        if (scheduledTask?.cancel(true) != false) {
            // The interval is read once, so the recorded value and the scheduled delay stay equal
            // even if the configuration changes during this call.
            val interval = intervalMillis
            // Recorded before scheduling so later runs compare against the interval this schedule
            // actually uses.
            lastIntervalMillis = interval
            scheduledTask =
                executor.scheduleWithFixedDelay(
                    ::runPeriodicCapture,
                    computeInitialDelay(),
                    interval,
                    TimeUnit.MILLISECONDS,
                )
        }
    }

    /**
     * The capture interval, in milliseconds, used to schedule the periodic capture.
     *
     * This value is retrieved from the session replay configuration and determines the fixed delay between
     * successive captures. Modifying the configuration at runtime will update the capture rate in the next schedule.
     *
     */
    private val intervalMillis: Long
        get() = configurations.maxLogsPerSession.toLong()

    override fun onStop() {
        // The flag is set before cancelling, so a run that is already executing sees it and does
        // not reschedule.
        stopped.set(true)
        scheduledTask?.cancel(true)
        scheduledTask = null
    }
}
