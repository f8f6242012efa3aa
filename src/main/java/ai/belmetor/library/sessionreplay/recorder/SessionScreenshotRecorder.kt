/*
 * Records session-replay screenshots. Capture strategies feed logs into onScreenshotLog, which
 * sanitizes and processes each one and then either queues it in the store or holds it as the
 * pending log. The next arriving log settles a held log, or close writes it, so a type-1 capture
 * that follows inside the merge window drops it. The status returned by the store is kept in
 * storageStatus; once it is 2, screenshots are refused, captures are released and start does
 * nothing. updateCaptures keeps one default capture running plus at most one capture for the
 * configured mode.
 */
package ai.belmetor.library.sessionreplay.recorder

import ai.belmetor.library.BitmapProcessor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.sessionreplay.ScreenshotWriter
import ai.belmetor.library.sessionreplay.SessionComparator
import ai.belmetor.library.sessionreplay.SessionReplayCaptureEvaluator
import ai.belmetor.library.sessionreplay.bitmap.BitmapCompressor
import ai.belmetor.library.sessionreplay.capturing.CaptureHandle
import ai.belmetor.library.sessionreplay.capturing.CaptureStrategyFactory
import ai.belmetor.library.sessionreplay.capturing.LogReceiver
import ai.belmetor.library.sessionreplay.capturing.createStrategy
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.evaluateInput
import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import ai.belmetor.library.sessionreplay.ResourceReleaser
import ai.belmetor.library.settings.SdkSettings
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.ReceivePredicate
import ai.belmetor.library.util.extenstions.constructErrorMessage

internal class SessionScreenshotRecorder(
    private val configuration: SessionReplayConfigurations,
    private val captureFactory: CaptureStrategyFactory,
    private val compressor: BitmapCompressor,
    private val store: SessionComparator,
    private val sanitizer: Sanitizer<ScreenshotLog>,
    private val processor: BitmapProcessor<ScreenshotLog>,
    private val perSessionSettings: SdkSettings,
    private val receivePredicate: ReceivePredicate<SessionReplayCaptureEvaluator.Input> = SessionReplayCaptureEvaluator(configuration)
) : LogReceiver, SessionRecorder {

    // Status returned by the store; 2 means the storage limit was reached
    private var storageStatus: Int? = null
    /**
     * Capture for mode 0; it is created once and kept until close.
     */
    private var defaultCapture: CaptureHandle? = null
    /**
     * Capture for the current non-zero screenshot mode, or null while the mode is 0.
     */
    private var modeCapture: CaptureHandle? = null
    /**
     * The mode that modeCapture was built for; close resets it to 0.
     */
    private var currentCaptureMode: Int = 0
    /**
     * A log of type 2 or 3, held until the next log or close decides whether it is stored.
     */
    private var pendingLog: ScreenshotLog? = null

    /**
     * Volatile makes writes visible to other threads that read these; only this class sets them.
     */
    @Volatile
    override var lastLogTimestamp: Long = 0
        private set

    @Volatile
    override var lastSource: Int? = null
        private set

    /**
     * Refuses while storage is full; otherwise it defers to the predicate with the source and the
     * timestamp of the last processed log.
     */
    override fun shouldReceiveScreenshot(source: Int): Boolean =
        when (storageStatus) {
            2 -> {
                BelmetorSDKLogger.d(
                    "BELMETOR-SR",
                    "Cannot receive screenshot log: storage limit reached. Log source: %d".format(source)
                )
                false
            }

            else -> receivePredicate.evaluateInput(
                source,
                lastLogTimestamp
            )
        }

    /**
     * Queues this pending log unless [screenshotLog] is a system capture taken within the merge window.
     */
    private fun ScreenshotLog.mergeOrQueue(screenshotLog: ScreenshotLog) {
        when {
            screenshotLog.captureType == 1 &&
                screenshotLog.isWithinMergeWindow(this) -> {
                // The pending log is dropped
            }

            else -> queueLog()
        }
    }

    private fun ScreenshotLog.queueLog() {
        // Every write to storageStatus is skipped once it is 2, so the full state never clears
        // within this instance.
        if (storageStatus == 2) return
        storageStatus = store.compare(ScreenshotWriter(this, compressor))
    }

    private fun ScreenshotLog.storeLog() {
        if (storageStatus == 2) return
        // Same guard as queueLog, but this stores through compareSessions; only close calls it.
        storageStatus = store.compareSessions(ScreenshotWriter(this, compressor))
    }

    private fun ScreenshotLog.flushPendingLog() {
        // Settles the previous pending log against the incoming one before clearing the slot.
        pendingLog?.mergeOrQueue(this)
        pendingLog = null
    }

    private fun ScreenshotLog.shouldDropLog(): Boolean =
        captureType == 3 ||
            captureType == 2

    override fun onScreenshotLog(screenshotLog: ScreenshotLog) {
        if (storageStatus == 2) {
            // Clear the pending log; nothing is queued while storage is full
            screenshotLog.flushPendingLog()
            BelmetorSDKLogger.d(
                "BELMETOR-SR",
                "Skipped screenshot log: storage limit reached. Log source: %d".format(screenshotLog.captureType)
            )
            return
        }

        val errorMessage = "Failed to receive screenshot log from source: %d".format(screenshotLog.captureType)
        runCatching {
            // This runs before sanitizing, so even a log that the sanitizer or processor rejects
            // still settles the pending one.
            screenshotLog.flushPendingLog()
            val sanitizedLog = sanitizer.sanitize(screenshotLog) ?: return@runCatching
            val processedLog = processor.process(sanitizedLog) ?: return@runCatching
            // Only logs that pass sanitizing and processing update these, and
            // shouldReceiveScreenshot reads the timestamp.
            lastLogTimestamp = processedLog.timestamp
            lastSource = processedLog.captureType

            when {
                processedLog.shouldDropLog() -> {
                    // The slot is empty here because flushPendingLog cleared it above.
                    pendingLog = processedLog
                    // Flushing the previous pending log may already have set status 2; close then
                    // releases the captures, and storeLog skips this held log.
                    closeIfStorageFull()
                }

                else -> {
                    processedLog.queueLog()
                    closeIfStorageFull()
                }
            }
        }.onFailure {
            val message = errorMessage.constructErrorMessage(it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                message,
                it
            )
        }
    }

    private fun ScreenshotLog.isWithinMergeWindow(lastLog: ScreenshotLog): Boolean {
        val lastTimestamp = lastLog.timestamp
        // Example: maxFrames 1000 gives a 1500 ms window, so a log pending at 10000 is dropped if
        // the next type-1 log is at 11500 or earlier.
        val mergeWindowMs = perSessionSettings.maxFrames + 500
        return timestamp <= lastTimestamp + mergeWindowMs
    }

    override fun start() {
        if (storageStatus == 2) return

        updateCaptures()
    }

    private fun closeIfStorageFull() {
        if (storageStatus != 2) return
        close()
    }

    override fun onStorageCheck() {
        // Rechecks the configured mode, so a mode change takes effect while recording.
        if (storageStatus != 2) {
            updateCaptures()
        }
    }

    private fun updateCaptures() {
        if (defaultCapture == null) {
            defaultCapture = captureFactory.createStrategy(0, this).apply {
                start()
            }
        }

        val newCaptureMode = configuration.effectiveScreenshotMode
        // When the mode is unchanged or cacheSize is 0, currentCaptureMode is left as it is, so a
        // later call with a non-zero cacheSize still switches modes.
        if (currentCaptureMode == newCaptureMode || perSessionSettings.cacheSize == 0) return

        // Example: going from 2 to 0 releases the mode-2 capture and creates none, and going from
        // 0 to 2 releases nothing and starts a mode-2 capture.
        modeCapture?.let(ResourceReleaser::release2)
        modeCapture = null

        if (newCaptureMode != 0) {
            modeCapture = captureFactory.createStrategy(newCaptureMode, this@SessionScreenshotRecorder).apply {
                start()
            }
        }
        currentCaptureMode = newCaptureMode
    }

    override fun close() {
        // Writes the held log before the captures are released; storeLog skips it if storage is
        // full.
        pendingLog?.storeLog()
        pendingLog = null

        modeCapture?.let(ResourceReleaser::release2)
        defaultCapture?.let(ResourceReleaser::release2)
        modeCapture = null
        defaultCapture = null
        // With the mode reset and both handles null, a later start rebuilds both captures.
        currentCaptureMode = 0
    }
}
