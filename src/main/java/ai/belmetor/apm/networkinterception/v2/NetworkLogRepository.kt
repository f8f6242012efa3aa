/*
 * Pairs the start and completion of each network request through a weak map keyed by the request's
 * reference object. registerPendingLog stores a newly created APMNetworkLog. completePendingLog
 * removes that log, fills it from the finished NetworkLogModel, collects trace attributes, passes
 * both to the handler and logs a diagnostic event chosen by client id. Failures in either step are
 * reported and logged, not thrown.
 */
package ai.belmetor.apm.networkinterception.v2

import ai.belmetor.apm.handler.networklog.NetworkLogHandler
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.factory.Factory
import ai.belmetor.library.fill.Filler
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.apm.networkinterception.v2.attribute.NetworkTraceAttributesProvider
import java.util.Collections
import java.util.WeakHashMap

internal class NetworkLogRepository(
    private val modelFactory: Factory<APMNetworkLog>,
    private val modelFiller: Filler<APMNetworkLog, NetworkLogModel>,
    private val attributesProvider: NetworkTraceAttributesProvider,
    private val handler: NetworkLogHandler,
) {
    // Pending logs keyed weakly by their request reference.
    private val pendingLogs: MutableMap<Any, APMNetworkLog> =
        Collections.synchronizedMap(WeakHashMap<Any, APMNetworkLog>())

    fun registerPendingLog(reference: Any) {
        runCatching {
            // Registering the same reference twice replaces the earlier pending log. An entry
            // disappears once its reference is no longer strongly reachable.
            synchronized(reference) { pendingLogs[reference] = modelFactory.create() }
        }.onFailure { e ->
            val message = constructErrorMessage(null, e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e("BELMETOR-APM", message, e)
        }
    }

    fun completePendingLog(
        reference: Any,
        networkLogModel: NetworkLogModel,
    ) {
        runCatching {
            // Removing the entry makes completion one-shot. A second completion, or one with no
            // prior registration, gets null and does nothing.
            val pendingLog = synchronized(reference) { pendingLogs.remove(reference) }
            pendingLog?.let {
                with(modelFiller) { it.fill(networkLogModel) }
                val attributes = attributesProvider.collectAttributes(it)
                handler.addAttributes(it, attributes)
                logReceivedEvent(networkLogModel)
            }
        }.onFailure { e ->
            val message = constructErrorMessage(null, e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e("BELMETOR-APM", message, e)
        }
    }

    private fun logReceivedEvent(model: NetworkLogModel) {
        IBGDiagnostics.logEvent(
            when (model.clientId) {
                0, 1 -> "apm_received_okhttp"
                2 -> "apm_received_urlconnection"
                3, 6 -> "apm_received_grpc"
                else -> "apm_received_other_network_client"
            },
        )
    }

    companion object
}
