package ai.belmetor.library.diagnostics.sdkEvents

import ai.belmetor.library.diagnostics.sdkEvents.cache.SdkEventsCache
import ai.belmetor.library.diagnostics.sdkEvents.configurations.SdkEventsConfigurations
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * Counts SDK events. [logEvent] counts in memory and the counts are stored when a session starts;
 * [logEventImmediately] stores at once. Nothing is counted while SDK events are disabled.
 */
class SdkEventsHandler(
    private val cache: SdkEventsCache,
    private val configurations: SdkEventsConfigurations,
) {
    private val sessionCounts = LinkedHashMap<String, Int>()

    fun logEvent(key: String) {
        if (!configurations.isEnabled) return
        synchronized(sessionCounts) {
            sessionCounts[key] = (sessionCounts[key] ?: 0) + 1
        }
    }

    fun logEventImmediately(key: String, count: Int) {
        if (!configurations.isEnabled || count <= 0) return
        store(key, count)
    }

    /**
     * Stores the counts made in memory since the last session start.
     */
    fun startSession() {
        val counts = synchronized(sessionCounts) {
            sessionCounts.toMap().also { sessionCounts.clear() }
        }
        counts.forEach { (key, count) -> store(key, count) }
    }

    private fun store(key: String, count: Int) {
        // Failures are only logged: reporting them as non-fatals could loop back here.
        try {
            cache.addEventCount(key, count)
        } catch (e: Exception) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't store SDK event $key: ${e.message}")
        }
    }
}
