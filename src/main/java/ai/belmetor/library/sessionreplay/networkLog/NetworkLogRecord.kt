/*
 * Wraps a network log as a session-replay entry whose timestamp is the request start time and
 * whose JSON comes from the given mapper.
 */
package ai.belmetor.library.sessionreplay.networkLog

import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sessionreplay.model.SessionLog
import org.json.JSONObject

internal class NetworkLogRecord(
    networkLogModel: NetworkLogModel,
    mapper: Mapper<NetworkLogModel, JSONObject?>
) : SessionLog {

    /**
     * The mapping runs once, on the first read of srJsonRep, and a null mapper result fails the
     * cast at that read.
     */
    private val json: JSONObject by lazy {
        mapper.map(networkLogModel) as JSONObject
    }

    override val logType: String = LOG_TYPE_NETWORK
    override val timestamp: Long = networkLogModel.startTimestampMs
    override val srJsonRep: JSONObject
        get() = json

    companion object {
        private const val LOG_TYPE_NETWORK = "NETWORK_LOG"
    }
}
