package ai.belmetor.apm.cache.model

/**
 * One app launch as stored: its type ("cold", "warm" or "hot"), first screen, start stamp and
 * duration in microseconds, and the stage metrics keyed as sent.
 */
class AppLaunchCacheRecord {
    var id: Long = -1
    var sessionId: String? = null
    var type: String? = null
    var screenName: String? = null
    var startTimeStampMicro: Long = 0
    var durationMicro: Long = 0
    var metrics: MutableMap<String, String>? = null
}
