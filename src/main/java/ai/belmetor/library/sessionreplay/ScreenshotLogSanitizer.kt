package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.sessionreplay.bitmap.hasher.BitmapHasher
import ai.belmetor.library.sessionreplay.bitmap.hasher.hammingDistance
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import ai.belmetor.library.util.BelmetorSDKLogger

internal class ScreenshotLogSanitizer(
    private val configuration: SessionReplayConfigurations,
    private val bitmapHasher: BitmapHasher
) : Sanitizer<ScreenshotLog> {
    /**
     * Hash of the last kept frame. It advances only when a frame is kept or is not eligible, so a
     * run of near-identical frames is measured against the first frame of the run.
     */
    private var lastBitmapHash: ByteArray? = null

    override fun sanitize(log: ScreenshotLog): ScreenshotLog? {
        val screenshotBitmap = log.screenshot


        // If FLAG_SECURE is set, skip any further processing
        if (log.flagSecure) {
            BelmetorSDKLogger.d("BELMETOR-SR", "Secure screen without bitmap – skipping.")
            return log
        }

        // A log without a bitmap is dropped unless its source is 1
        if (screenshotBitmap == null) {
            // A secure log has already returned above, so it passes even without a bitmap. A
            // missing bitmap is kept only for captureType 1.
            if (log.captureType != 1) {
                // No bitmap means no further processing is possible
                BelmetorSDKLogger.d(
                    "BELMETOR-SR",
                    "Screenshot log ignored: log with null bitmap. Log source=%d".format(log.captureType)
                )
                return null
            }
        } else if (isDuplicate(log)) {
            // Check for duplicate bitmap and skip if needed
            BelmetorSDKLogger.d(
                "BELMETOR-SR",
                "Duplicate frame dropped for source:Log source=%d".format(log.captureType)
            )
            return null
        }

        return log
    }

    private fun isDuplicate(input: ScreenshotLog): Boolean {
        // If duplicate detection is off, no need to check hashes
        if (!configuration.isScreenshotsDhashEnabled) return false

        // Missing bitmap => skip duplicate detection and return as-is
        val screenshotBitmap = input.screenshot ?: return false

        val hash = bitmapHasher.computeHash(screenshotBitmap)
        // A failed hash leaves lastBitmapHash unchanged and keeps the frame.
        if (hash == null) {
            BelmetorSDKLogger.w(
                "BELMETOR-SR",
                "Failed to hash bitmap. Skipping duplicate detection and keeping bitmap as-is."
            )
            return false
        }

        // The hash is still stored, so the next eligible frame is compared against this one.
        if (!isEligibleForDuplicateCheck(input)) {
            lastBitmapHash = hash
            // Not eligible for duplicate detection, only remember its hash
            return false
        }

        val lastHash = lastBitmapHash
        // Null until a first hash is stored, so the first eligible frame is never a duplicate.
        val distance = lastHash?.let { it.hammingDistance(hash) }

        // The threshold is inclusive: with a threshold of 5, a frame 5 bits away is dropped and
        // one 6 bits away is kept. A negative distance never counts as a match.
        val isDuplicate = distance != null &&
                distance >= 0 &&
                distance <= configuration.duplicatesHammingDistance

        // Update state
        if (!isDuplicate) {
            lastBitmapHash = hash
        }

        return isDuplicate
    }

    /**
     * Only periodic (2) and interaction (3) captures may be dropped as duplicates; navigation and
     * manual captures are always kept.
     */
    private fun isEligibleForDuplicateCheck(log: ScreenshotLog): Boolean =
        log.captureType == 2 || log.captureType == 3
}
