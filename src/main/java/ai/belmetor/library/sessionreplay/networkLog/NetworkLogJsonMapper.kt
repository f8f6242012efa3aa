/*
 * Builds a network log's session-replay JSON by taking the parent mapper's object and adding a
 * fixed log type and the request start timestamp.
 */
package ai.belmetor.library.sessionreplay.networkLog

import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.map.NetworkLogJsonMapper as AbstractNetworkLogJsonMapper
import org.json.JSONObject

internal class NetworkLogJsonMapper : AbstractNetworkLogJsonMapper() {
    override fun toJson(from: NetworkLogModel): JSONObject {
        return super.toJson(from).apply {
            put(
                "log_type",
                "NETWORK_LOG"
            )
            // JSONObject.put replaces existing values, so these keys override any the parent set.
            put(
                "timestamp",
                from.startTimestampMs
            )
        }
    }
}
