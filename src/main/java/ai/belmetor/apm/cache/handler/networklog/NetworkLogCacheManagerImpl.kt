/*
 * Guards the log and attribute stores. A log is stored only while network monitoring is enabled
 * and the log is valid. The -1 id returned otherwise makes later update and addAttribute calls for
 * that log do nothing. Reads, deletes and clear pass straight through.
 */
package ai.belmetor.apm.cache.handler.networklog

import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.model.APMNetworkLog

class NetworkLogCacheManagerImpl(
    private val traceCacheHandler: NetworkTraceCacheHandler,
    private val logCacheHandler: NetworkLogCacheHandler,
    private val configurationProvider: ApmConfigurationProvider,
    @Suppress("UNUSED_PARAMETER") sessionMetaDataCacheHandler: SessionMetaDataCacheHandler?,
) : NetworkLogCacheManager {

    override fun insert(log: APMNetworkLog): Long =
        if (configurationProvider.isNetworkEnabled() && log.isValid()) logCacheHandler.insert(log) else -1L

    override fun update(log: APMNetworkLog) {
        if (log.id != -1L) logCacheHandler.update(log)
    }

    override fun addAttribute(logId: Long, key: String, value: String?) {
        if (logId != -1L) traceCacheHandler.addAttribute(logId, key, value)
    }

    /**
     * Attributes are read without the -1 check, so the trace store sees any id it is given.
     */
    override fun getAttributes(logId: Long) = traceCacheHandler.getAttributes(logId)

    override fun getSessionLogs(sessionId: String) = logCacheHandler.getSessionLogs(sessionId)

    override fun deleteSessionLogs(sessionId: String) = logCacheHandler.deleteSessionLogs(sessionId)

    override fun clear() = logCacheHandler.clear()
}
