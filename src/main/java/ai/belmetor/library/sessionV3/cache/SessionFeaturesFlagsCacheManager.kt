package ai.belmetor.library.sessionV3.cache

import org.json.JSONArray

/**
 * Keeps the features flags that were on during each session, by session serial.
 */
internal interface SessionFeaturesFlagsCacheManager {
    fun getFeaturesFlags(sessionsSerials: List<Long>): Map<Long, JSONArray>

    fun saveFeaturesFlags(sessionSerial: Long)
}
