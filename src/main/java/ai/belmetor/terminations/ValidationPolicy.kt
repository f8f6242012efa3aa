package ai.belmetor.terminations

/**
 * Decides whether a time since a session's exit is short enough to count.
 */
internal fun interface ValidationPolicy {
    fun isWithinTimeWindow(currentTime: Long, sessionExitTime: Long): Boolean
}
