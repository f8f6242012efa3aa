package com.amplitude.android.sessionreplay

import session.replay.ErrorTracker

/**
 * The recorder's diagnostics: the last error seen anywhere in the recorder, and the snapshot
 * sent once a session as a custom "debug-info" event.
 */
object Diagnostics {
    private val errors = ErrorTracker()

    /** The last error, as "<name>_<source>", or null when none was tracked. */
    val lastError: String?
        get() = errors.lastError

    fun trackError(
        throwable: Throwable,
        source: String,
    ) {
        errors.recordThrowable(throwable, source)
    }

    fun trackError(
        message: String,
        source: String,
    ) {
        errors.recordMessage(message, source)
    }

    /** The recorder's resolved settings at the time of a [DiagnosticsSnapshot]. */
    data class ConfigSnapshot(
        val sampleRate: Double,
        val maskLevel: String,
        val lowMemoryMode: Boolean,
        val storageLimitBytes: Long,
        val bandwidthLimitBytes: Int,
    )

    /** Device, storage, upload and error state of a session. */
    data class DiagnosticsSnapshot(
        val sessionId: String,
        val library: String,
        val sdkInt: Int,
        val isDebuggable: Boolean,
        val qualityProfile: String,
        val totalMemoryBytes: Long,
        val cpuCores: Int,
        val screenWidth: Int?,
        val screenHeight: Int?,
        val manufacturer: String,
        val config: ConfigSnapshot,
        val storageUsedBytes: Long,
        val storageLimitUsedPercentage: Double,
        val maxMemoryBytes: Long,
        val heapAvailableBytes: Long,
        val queuedFileCount: Long,
        val lastUploadTimestamp: Long?,
        val uploadFailureCount: Int,
        val quotaExceededCount: Int,
        val lastError: String?,
        val isThrottled: Boolean,
        val throttledCount: Int,
    )
}
