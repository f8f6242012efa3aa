/*
 * Receives finished network logs and forwards them into session replay. Each model is sanitized,
 * wrapped with the mapper in a NetworkLogRecord and passed to the session-replay log receiver, and
 * then a diagnostics event names the client kind. Any exception is caught, reported and logged
 * rather than thrown back to the caller, and request-start callbacks are ignored.
 */
package ai.belmetor.library.sessionreplay.networkLog

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.logscollection.LogsReceiver
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

internal class SessionReplayNetworkLogReceiver(
    private val srLogReceiver: LogsReceiver,
    private val mapper: Mapper<NetworkLogModel, JSONObject?>,
    private val sanitizer: Sanitizer<NetworkLogModel>
) : NetworkLogReceiver {

    override fun onNetworkLogCreated(reference: Any, model: NetworkLogModel) {
        runCatching {
            // When the sanitizer returns null, nothing is recorded, but the client event below is
            // still logged.
            sanitizer.sanitize(model)?.let {
                srLogReceiver.invoke(NetworkLogRecord(it, mapper))
            }
            // This reads the original model, not the sanitized copy.
            logClientType(model)
        }.getOrElse {
            val errorMessage = null.constructErrorMessage(it)
            InstabugCore.reportError(it, errorMessage)
            BelmetorSDKLogger.e(
                "Failed to dispatch network log to Session replay",
                errorMessage,
                it
            )
        }
    }

    // Reports which kind of network client produced the log
    private fun logClientType(networkLog: NetworkLogModel) {
        // For example, id 6 gives the gRPC event, and any id other than 0, 1, 2, 3 or 6 gives the
        // other-client event.
        val eventName = when (networkLog.clientId) {
            0,
            1 -> {
                "sr_store_received_okhttp"
            }

            2 -> {
                "sr_store_received_urlconnection"
            }

            3,
            6 -> {
                "sr_store_received_grpc"
            }

            else -> {
                "sr_store_received_other_network_client"
            }
        }
        IBGDiagnostics.logEvent(eventName)
    }

    override fun onNetworkRequestStarted(reference: Any) {
        // no-op
    }

}
