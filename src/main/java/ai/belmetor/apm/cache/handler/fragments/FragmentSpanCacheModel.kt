package ai.belmetor.apm.cache.handler.fragments

/**
 * One fragment's span: from its first lifecycle event to its resume, in microseconds, with the
 * time of each event (name to start stamp).
 */
data class FragmentSpanCacheModel(
    val name: String,
    val startTimeMicro: Long,
    val durationMicro: Long,
    val events: Map<String, Long>,
    val sessionId: String? = null,
)
