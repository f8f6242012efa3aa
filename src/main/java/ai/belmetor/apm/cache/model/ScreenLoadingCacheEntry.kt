package ai.belmetor.apm.cache.model

/**
 * One screen loading as stored: its start stamp and duration in microseconds, the native stage
 * timings keyed as sent (e.g. "ac_on_c_mus"), and the extra attributes (e.g. "esl_mus").
 */
class ScreenLoadingCacheEntry {
    var id: Long = -1
    var startTime: Long = 0
    var duration: Long = 0
    var stages: MutableMap<String, Long>? = null
    var attributes: Map<String, Number>? = null

    fun putAttribute(key: String, value: Long) {
        attributes = attributes.orEmpty() + (key to value)
    }
}
