/*
 * Keeps network logs and their attributes in a cache bridge taken from the service locator. A
 * paused flag lives in the companion object, so every instance shares it. initLogs and processLogs
 * clear the flag, pauseLogs and stopLogs set it, and initLogs, stopLogs, resetLogs and cancelLogs
 * empty the cache. addAttributes holds the plugin lock, inserts a log, then adds each of its keyed
 * attributes under the id the insert returned.
 */
package ai.belmetor.apm.handler.networklog

import ai.belmetor.apm.APMPlugin
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.networkinterception.v2.attribute.TraceAttribute
import ai.belmetor.apm.networkinterception.v2.attribute.TraceAttributeSanitizer

internal class NetworkLogHandlerImpl : NetworkLogHandler {

    private val cache = ServiceLocator.createNetworkLogCacheHandlerBridge()
    private val logger = ServiceLocator.getInternalLogger()
    private val attributeSanitizer = TraceAttributeSanitizer(logger, MAX_KEY_LENGTH, MAX_VALUE_LENGTH)

    override fun initLogs() {
        paused = false
        cache.clear()
    }

    override fun resetLogs() = cache.clear()

    override fun pauseLogs() {
        paused = true
    }

    override fun stopLogs() {
        paused = true
        cache.clear()
    }

    override fun processLogs() {
        paused = false
    }

    override fun cancelLogs() = cache.clear()

    override fun syncLogs() = ServiceLocator.getSyncManager().syncSessions()

    /**
     * While paused, the cache is not called and -1 comes back, so addAttributes then adds each
     * attribute under id -1.
     */
    override fun insert(log: APMNetworkLog): Long = if (paused) -1L else cache.insert(log)

    override fun update(log: APMNetworkLog) = cache.update(log)

    /**
     * An attribute is allowed only when the sanitizer, built with the key and value length limits
     * below, returns a non-null result for it.
     */
    override fun isAttributeAllowed(traceName: String, key: String, value: String?): Boolean =
        attributeSanitizer.sanitizeAttribute(TraceAttribute(traceName, key, value)) != null

    override fun addAttribute(logId: Long, traceName: String, executedInBackground: Boolean, key: String, value: String?) {
        if (executedInBackground) {
            logger.w("Attribute \"$key\" wasn't added to \"$traceName\" as it ran in the background.")
            return
        }
        cache.addAttribute(logId, key, value)
    }

    override fun getAttributes(logId: Long): MutableMap<String, String>? = cache.getAttributes(logId)

    override fun addAttributes(log: APMNetworkLog, attributes: List<TraceAttribute>?) {
        synchronized(APMPlugin.lock) {
            if (log.sessionId.isNullOrBlank()) log.sessionId = ServiceLocator.getSessionHandler().getCurrentSession()?.id
            // A log still without a session after asking for the current one counts as run in the
            // background, and addAttribute then drops each of its attributes with a warning.
            log.executedInBackground = log.sessionId.isNullOrBlank()
            val id = insert(log).also { log.id = it }
            attributes?.forEach { attribute ->
                attribute.getKey()?.let { key -> addAttribute(id, attribute.getName(), log.executedInBackground, key, attribute.getValue()) }
            }
        }
    }

    private companion object {
        const val MAX_KEY_LENGTH = 30
        const val MAX_VALUE_LENGTH = 60

        /**
         * Volatile, so a pause or resume is seen at once by any thread calling insert.
         */
        @Volatile
        var paused = false
    }
}
