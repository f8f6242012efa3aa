/*
 * Forwards each finished network log to the hub logs receiver after sanitizing it, then records a
 * diagnostics event for the kind of network client. Only onNetworkLogCreated does work, and the
 * request start callback is ignored. Failures in sanitizing, delivery or event logging are caught,
 * then reported and logged, and never thrown to the caller.
 */
package ai.belmetor.library.datahub.networkLog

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

internal class NetworkLogHubReceiver(
    private val hubLogReceiver: LogsReceiver,
    private val mapper: Mapper<NetworkLogModel, JSONObject?>,
    private val sanitizer: Sanitizer<NetworkLogModel>
) : NetworkLogReceiver {
    override fun onNetworkRequestStarted(reference: Any) = Unit

    override fun onNetworkLogCreated(
        reference: Any,
        model: NetworkLogModel
    ) {
        runCatching {
            // A null from the sanitizer keeps the log out of the hub, but the client event below
            // is still logged, using the unsanitized model.
            sanitizer.sanitize(model)
                ?.let {
                    hubLogReceiver(NetworkLogDataHubRep(it, mapper))
                }
            logClientEvent(model)
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("Failed to dispatch network log to data-hub", message, it)
        }
    }

    private fun logClientEvent(
        networkLogModel: NetworkLogModel
    ) {
        IBGDiagnostics.logEvent(
            when (networkLogModel.clientId) {
                0, 1 -> "data_hub_received_okhttp"
                2 -> "data_hub_received_urlconnection"
                3, 6 -> "data_hub_received_grpc"
                else -> "data_hub_received_other_network_client"
            }
        )
    }

    private companion object
}
