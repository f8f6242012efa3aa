package session.replay

import java.util.concurrent.TimeUnit

/**
 * Limits uploads on metered networks to [limitBytes] a day. The bytes sent today are kept in
 * [storage], so the budget survives restarts.
 */
internal class BandwidthThrottler(
    val limitBytes: Int,
    private val storage: ReplayStorage,
    private val logger: ForwardingLogger,
) {
    @Volatile
    var isMetered: Boolean = false

    @Volatile
    var enabled: Boolean = true

    /** How many times an upload was held back. */
    @Volatile
    var throttledCount: Int = 0
        private set

    private fun today(): Long = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())

    private fun bytesToday(): Long {
        val stored = storage.readPreference(KEY)?.split(":") ?: return 0L
        return if (stored.size == 2 && stored[0].toLongOrNull() == today()) stored[1].toLongOrNull() ?: 0L else 0L
    }

    /** True when uploads must wait: throttling is on, the network is metered and today's budget is spent. */
    @Synchronized
    fun isThrottled(): Boolean {
        val throttled = enabled && isMetered && bytesToday() >= limitBytes
        if (throttled) {
            throttledCount++
            logger.debug("Upload throttled: $limitBytes bytes a day reached on a metered network")
        }
        return throttled
    }

    /** Counts [bytes] sent against today's budget. */
    @Synchronized
    fun recordAttempts(bytes: Int) {
        storage.writePreference(KEY, "${today()}:${bytesToday() + bytes}")
    }

    private companion object {
        const val KEY = "session-replay-bandwidth-used"
    }
}
