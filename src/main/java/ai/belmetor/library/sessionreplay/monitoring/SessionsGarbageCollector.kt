/*
 * Acts as a LogsCollector that prunes monitoring data. It snapshots the ids of cached sessions,
 * then gives the data store a MultiSpanSelector. Inside the store's queued delete task, the
 * selector picks every session directory whose id is missing from that snapshot.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.MultiSpanSelector
import ai.belmetor.library.logscollection.LogsCollector
import ai.belmetor.library.sessionV3.cache.SessionCacheManager
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName

/*
Deletes the monitoring data of the sessions that are no longer in the sessions cache.
 * */
internal class SessionsGarbageCollector(
    private val sessionCacheManager: SessionCacheManager,
    private val dataStore: DataStore
) : LogsCollector {

    override fun invoke() {
        logDWithThreadName("[Monitoring] Garbage collector running...", "BELMETOR-SR")

        // The id list is captured once here, and the selector lambda uses this snapshot when the
        // store later evaluates it.
        val validSessionsIds = sessionCacheManager.cachedSessions()
            .map { it.id }

        logVWithThreadName("[Monitoring] Found sessions $validSessionsIds in cache", "BELMETOR-SR")
        // The cast assumes the store always passes a MonitoringDirectory to the selector.
        val spansSelector = MultiSpanSelector { operationsDirectory ->
            findIrrelevantDirectories(validSessionsIds, operationsDirectory as MonitoringDirectory)
        }

        dataStore.deleteMultiSpans(spansSelector)
    }

    private fun findIrrelevantDirectories(
        cachedSessionsIds: List<String>,
        directory: MonitoringDirectory
    ): List<SessionDirectory> {
        // For example, a cache holding sessions a and b with directories a and c yields [c]. An
        // empty cache selects every session directory.
        val irrelevantDirectories = directory
            .directories()
            .filter { sessionDirectory ->
                sessionDirectory.sessionId !in cachedSessionsIds
            }

        logVWithThreadName("[Monitoring] Deduced irrelevant directories ${irrelevantDirectories.map { it.sessionId }}", "BELMETOR-SR")

        return irrelevantDirectories
    }
}
