package ai.belmetor.library.sessionreplay.capturing

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestArgs
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.isFlagSecure
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.sessionreplay.model.ScreenshotLog

import android.app.Activity
import android.graphics.Bitmap

/**
 * Base class for capturing screenshots in response to session replay events.
 *
 * This abstract class handles bitmap capture requests from different sources
 * (such as periodic timers or user interaction observers), attaches the capture type,
 * and forwards the built [ScreenshotLog] to a [LogReceiver].
 *
 * Subclasses are responsible for initiating the screenshot request (e.g., via lifecycle hooks or event subscription).
 *
 * This class is intended to be extended by specific capture strategies like [InteractionScreenshotLogCapture]
 * and [PeriodicScreenshotLogCapture].
 *
 * @property receiver The [LogReceiver] that accepts built [ScreenshotLog] instances.
 * @property trackingDelegate Provides access to the current foreground activity.
 * @property screenshotCaptor Handles the actual asynchronous screenshot rendering.
 * @property settingsManager Provides configuration values such as whether to ignore FLAG_SECURE.
 */
internal abstract class BaseScreenshotLogCapture(
    protected val receiver: LogReceiver,
    private val trackingDelegate: BelmetorInternalTrackingDelegate,
    private val screenshotCaptor: ScreenshotCaptor,
    private val settingsManager: SettingsManager,
) : CaptureHandle {
    /** Lazily initialized set to hold errors thrown during capture or callbacks. */
    private val errorSetLazy = lazy { mutableSetOf<Throwable>() }

    /**
     * Delegating to the Lazy leaves the set uncreated until a subclass first records an error, so
     * close can tell whether any were ever collected.
     */
    protected val errorSet by errorSetLazy

    /** Starts capturing by delegating to [onStart]. */
    override fun start() {
        onStart()
    }

    /**
     * Subclasses must implement this method to define how and when the screenshot capture is initiated,
     * ensuring that [captureScreenshot] is invoked appropriately.
     *
     * @see captureScreenshot
     */
    abstract override fun onStart()

    /** Called when [close] is invoked; subclasses should unsubscribe from events or stop timers. */
    protected abstract fun onStop()

    /**
     * Captures a screenshot based on the current foreground activity and the provided [captureType].
     *
     * This method performs the following steps:
     * 1. Checks if a foreground activity is available via [trackingDelegate].
     * 2. Attempts to create a [ScreenshotLog.Builder] using [captureLogModel], which also validates FLAG_SECURE state.
     * 3. Initiates a bitmap capture request using [screenshotCaptor], attaching the resulting bitmap to the builder.
     * 4. Forwards the finalized [ScreenshotLog] to [receiver] once the bitmap is successfully captured.
     *
     * If capture fails or no activity is available, the method logs the issue and does not forward the log.
     *
     * Since the screenshot capture occurs asynchronously, this method uses a callback to handle
     * success or failure cases. It should be invoked when a screenshot is intended to be taken,
     * contingent on a valid foreground [Activity].
     *
     * @param captureType The reason for the capture, used to annotate the screenshot log.
     *
     */
    fun captureScreenshot(captureType: Int) {
        // The activity is read once and the same instance feeds the FLAG_SECURE check, the builder
        // and the request, so all three describe one screen.
        val currentActivity = trackingDelegate.currentActivity
        if (currentActivity == null) {
            BelmetorSDKLogger.d(
                "BELMETOR-SR",
                "BaseSRScreenshotLogCapture: no foreground activity available, skipping capture.",
            )
            return
        }
        // A null builder means the screen is FLAG_SECURE and the flag is not ignored, so no
        // request is made and that screen is never captured.
        val logBuilder = captureLogModel(currentActivity, captureType) ?: return
        // The builder travels inside the callback, and nothing reaches the receiver until the
        // asynchronous capture succeeds and the log builds.
        val request =
            ScreenshotRequest
                .createScreenshotRequest(
                    ScreenshotRequestArgs(
                        3,
                        currentActivity,
                        createCallback(logBuilder),
                    ),
                )
        screenshotCaptor.capture(request)
    }

    /**
     * Each capture gets its own callback bound to its own builder, so overlapping captures keep
     * their bitmaps apart.
     */
    private fun createCallback(logBuilder: ScreenshotLog.Builder) =
        object : ScreenshotCaptor.CapturingCallback {
            // Failures are only logged here and never added to errorSet, so close does not report
            // them and no log is forwarded.
            override fun onCapturingFailure(throwable: Throwable) {
                BelmetorSDKLogger.w(
                    "BELMETOR-SR",
                    "BaseSRScreenshotLogCapture: failed to capture bitmap.".constructErrorMessage(throwable),
                )
            }

            override fun onCapturingSuccess(bitmap: Bitmap) {
                // build can return null even with a bitmap attached; such a log is dropped rather
                // than forwarded.
                val log = logBuilder.withScreenshot(bitmap).build()
                if (log == null) {
                    BelmetorSDKLogger.d(
                        "BELMETOR-SR",
                        "BaseSRScreenshotLogCapture: screenshot discarded, failed to build log from bitmap.",
                    )
                    return
                }
                receiver.onScreenshotLog(log)
                BelmetorSDKLogger.v("BELMETOR-SR", "BaseSRScreenshotLogCapture: screenshot captured and delivered.")
            }
        }

    /**
     * Creates a incomplete model for a screenshot log.
     *
     * If the current screen is marked as secure (FLAG_SECURE) and the SDK is not configured
     * to ignore flagSecure, the capture is skipped and this method returns null.
     *
     * @param foregroundActivity The current foreground activity being observed.
     * @param captureType The mode that triggered this screenshot.
     * @return A [ScreenshotLog.Builder] with populated metadata and frame size, or null if
     *         the screen is flagSecure and the capture should not proceed.
     */
    fun captureLogModel(
        foregroundActivity: Activity,
        captureType: Int,
    ): ScreenshotLog.Builder? {
        // A secure screen is captured only when settings say to ignore the flag.
        if (foregroundActivity.isFlagSecure && !settingsManager.shouldIgnoreFlagSecure()) {
            BelmetorSDKLogger.d(
                "BELMETOR-SR",
                "BaseSRScreenshotLogCapture: screen is FLAG_SECURE, skipping bitmap capture.",
            )
            return null
        }
        return ScreenshotLog
            .Builder
            .fromActivity(foregroundActivity)
            .withCaptureType(captureType)
    }

    /**
     * Reports an internal SDK error related to screenshot logging.
     *
     * @param throwable The caught throwable.
     * @param msg Optional custom message.
     */
    protected fun reportError(
        throwable: Throwable,
        msg: String = "BaseSRScreenshotLogCapture: Unexpected error during screenshot capture",
    ) {
        val err = msg.constructErrorMessage(throwable)
        // The message is combined with the throwable before both go to InstabugCore.
        InstabugCore.reportError(throwable, err)
    }

    /**
     * Stops the capture source via [onStop], then reports and clears any errors collected so far.
     */
    override fun close() {
        // The source is stopped first so it stops producing captures before the collected errors
        // are reported.
        onStop()
        // If no error was ever recorded, the set was never created, and returning here avoids
        // creating it just to walk an empty set.
        if (!errorSetLazy.isInitialized()) return
        errorSet.forEach { reportError(it) }
        // Clearing after reporting stops a second close from reporting the same errors again.
        errorSet.clear()
    }
}
