/*
 * Presents a network log model as a Log2 hub entry, mapping it to JSON only when dataHubRep is
 * first read.
 */
package ai.belmetor.library.datahub.networkLog

import ai.belmetor.library.datahub.Log2
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import org.json.JSONObject

internal class NetworkLogDataHubRep(
    networkLogModel: NetworkLogModel,
    mapper: Mapper<NetworkLogModel, JSONObject?>
) : Log2 {
    /**
     * Lazy, so the mapper runs at most once per instance and any null result is kept rather than
     * retried.
     */
    private val json: JSONObject? by lazy {
        mapper.map(networkLogModel)
    }

    override val dataHubRep: JSONObject?
        get() = json
}
