package com.amplitude.android.sessionreplay.config

/** The console level a recorded log line is replayed with. */
enum class RecordLogLevel(val rawValue: String) {
    DEBUG("debug"),
    INFO("info"),
    WARN("warn"),
    ERROR("error"),
}

/**
 * Limits for recordLog: at most [logCountThreshold] lines a session, each cut to
 * [maxMessageLength] characters.
 */
data class RecordLogOptions(
    val logCountThreshold: Int = 1000,
    val maxMessageLength: Int = 1000,
)
