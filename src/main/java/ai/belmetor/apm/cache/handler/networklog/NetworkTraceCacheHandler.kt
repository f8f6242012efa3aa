package ai.belmetor.apm.cache.handler.networklog

/** The attributes of the stored network logs. */
interface NetworkTraceCacheHandler {
    fun addAttribute(logId: Long, key: String, value: String?)

    /** Null when the log has none. */
    fun getAttributes(logId: Long): MutableMap<String, String>?
}
