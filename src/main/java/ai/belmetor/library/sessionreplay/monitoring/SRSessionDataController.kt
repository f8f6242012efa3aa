/*
 * Supplies session replay monitoring data for given session ids. It reads each listed session
 * directory from the data store, aggregates it into SRAnalytics and maps it to JSON labelled
 * "sra". It also deletes those directories on request.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.ListedDirectoriesSpanSelector
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.model.v3Session.IBGSessionData
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.util.extenstions.logVWithThreadName
import org.json.JSONObject

internal class SRSessionDataController(
    private val dataStore: DataStore,
    private val dataMapper: Mapper<SRAnalytics, JSONObject>,
) : FeatureSessionDataController {
    override fun collectSessionsData(sessionsIds: List<String>): Map<String, IBGSessionData> {
        "[Monitoring] Collecting session data for sessions $sessionsIds".logVWithThreadName("BELMETOR-SR")
        // A new aggregator is made per call; sessions with missing or unparsable data give null
        // and are filtered out, and for duplicate session ids the last entry wins.
        return dataStore.readMultiSpans(
            aggregator = SRDataAggregator(),
            spansSelector = ListedDirectoriesSpanSelector(sessionsIds),
        )
            .get().filterNotNull().associate { it.sessionId to IBGSessionData("sra", dataMapper.map(it)) }
    }

    override fun dropSessionData(sessionsIds: List<String>) {
        "[Monitoring] Dropping session data for sessions $sessionsIds".logVWithThreadName("BELMETOR-SR")
        dataStore.deleteMultiSpans(spansSelector = ListedDirectoriesSpanSelector(sessionsIds))
    }
}
