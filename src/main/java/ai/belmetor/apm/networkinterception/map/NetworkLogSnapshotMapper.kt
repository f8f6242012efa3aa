/*
 * Maps an APMNetworkLog to a NetworkLogSnapshot for listeners, converting header strings with
 * toMapOrNull. Request and response bodies are left null, unlike toNetworkLogSnapshot, which
 * passes the bodies through.
 */
package ai.belmetor.apm.networkinterception.map

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.util.extenstions.toMapOrNull

internal class NetworkLogSnapshotMapper() : Mapper<APMNetworkLog, NetworkLogSnapshot> {
    override fun map(from: APMNetworkLog): NetworkLogSnapshot = from.toSnapshot()

    private fun APMNetworkLog.toSnapshot(): NetworkLogSnapshot = NetworkLogSnapshot(
        url = url,
        requestHeaders = requestHeaders.toMapOrNull("requestHeaders"),
        requestBody = null,
        responseHeaders = responseHeaders.toMapOrNull("responseHeaders"),
        response = null,
        responseCode = responseCode
    )
}
