/*
 * Captures a log model builder's current state as a snapshot, the reverse of the builder filler. A
 * missing request or response builder gives null headers and bodies and a response code of 0.
 * Header maps are copied into new maps, so later changes to the builder's maps leave the snapshot
 * unchanged.
 */
package ai.belmetor.library.networkinterception.model.map

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.model.NetworkLogModel

internal class NetworkLogSnapshotMapper : Mapper<NetworkLogModel.Builder, NetworkLogSnapshot> {

    override fun map(from: NetworkLogModel.Builder): NetworkLogSnapshot {
        return NetworkLogSnapshot(
            url = from.url,
            requestHeaders = from.requestBuilder?.headers?.toStringHeaders(),
            requestBody = from.requestBuilder?.body,
            responseHeaders = from.responseBuilder?.headers?.toStringHeaders(),
            response = from.responseBuilder?.body,
            responseCode = from.responseBuilder?.responseCode ?: 0,
            logSource = LogSourceResolver.resolve(from.clientId)
        )
    }

    /**
     * Unlike the filler's conversion, an empty map stays an empty map rather than becoming null.
     */
    private fun Map<String, String>.toStringHeaders(): Map<String, String> {
        val map = HashMap<String, String>()

        for ((key, value) in entries) {
            map[key] = "$value"
        }

        return map
    }
}
