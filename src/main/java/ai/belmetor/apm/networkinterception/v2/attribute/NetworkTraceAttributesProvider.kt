/*
 * Builds the custom trace attributes for a completed APMNetworkLog by asking each registered
 * OnNetworkTraceListener. collectAttributes returns null when no AttributesHandler is provided,
 * when network logs are disabled, when the handler has no listener list, or when anything throws.
 * Otherwise the log is mapped to a NetworkTrace once and every non-null listener is applied to it.
 * Each listener's key-value pairs become TraceAttributes that go through the sanitizer, and only
 * the ones it returns are kept.
 */
package ai.belmetor.apm.networkinterception.v2.attribute

import ai.belmetor.apm.attributes.listeners.OnNetworkTraceListener
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.handler.attributes.AttributesHandler
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.model.NetworkTrace
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

internal class NetworkTraceAttributesProvider(
    private val handlerProvider: Provider<AttributesHandler?>,
    private val mapper: Mapper<APMNetworkLog, NetworkTrace>,
    private val sanitizer: Sanitizer<TraceAttribute>,
    private val configuration: ApmConfigurationProvider,
) {
    fun collectAttributes(apmNetworkLog: APMNetworkLog): List<TraceAttribute>? {
        return runCatching {
            val handler = handlerProvider.invoke() ?: return@runCatching null
            if (!configuration.isNetworkLogsEnabled()) return@runCatching null
            val listeners = handler.all ?: return@runCatching null
            buildAttributes(listeners, apmNetworkLog)
        }.onFailure { e ->
            val message = constructErrorMessage(null, e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e("BELMETOR-APM", message, e)
        }.getOrNull()
    }

    private fun buildAttributes(
        listeners: List<OnNetworkTraceListener?>,
        log: APMNetworkLog,
    ): ArrayList<TraceAttribute> {
        val attributes = ArrayList<TraceAttribute>()
        val networkTrace = mapper.map(log)
        // Builds the trace name used in sanitizer messages. For example, method GET and url /a
        // give "[GET] /a", and null parts become NullMethod or NullUrl.
        val traceName = "[${log.method ?: "NullMethod"}] ${log.url ?: "NullUrl"}"
        listeners.filterNotNull().forEach { listener ->
            applyListener(listener, attributes, traceName, networkTrace)
        }
        return attributes
    }

    // Collects the listener's attributes only when its predicate matches the trace URL.
    private fun applyListener(
        listener: OnNetworkTraceListener,
        list: MutableList<TraceAttribute>,
        traceName: String,
        trace: NetworkTrace,
    ) {
        // A trace with no URL gets no attributes from any listener, because the predicate cannot
        // be tested.
        val url = trace.url ?: return
        if (listener.predicate?.invoke(url) != true) return
        // A null map from the listener adds nothing, and attributes the sanitizer rejects by
        // returning null are dropped.
        listener.addAttributesOnFinish(trace)?.forEach { (key, value) ->
            sanitizer.sanitize(TraceAttribute(traceName, key, value))?.let(list::add)
        }
    }
}
