/*
 * Adds generated W3C trace headers to outgoing request headers and records the trace info on the
 * network log builder. invalidate hands a mutable form of the headers to injectW3cHeaders. That
 * method calls the factory only when the builder has no injectable headers yet, stores the result
 * on the builder, and merges the result's headers into the request's.
 */
package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.networkinterception.invalidate.RequestHeadersInvalidator
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo

internal class W3CHeadersInjector(
    private val w3cHeadersFactor: ParameterizedFactory<NetworkLogW3CExternalTraceIdInfo?, Map<String, String>?>,
) : RequestHeadersInvalidator {
    /**
     * A map that the cast accepts as mutable is edited in place, so the caller's own map gains the
     * headers; any other map is copied first.
     */
    override fun invalidate(
        requestHeaders: Map<String, String>?,
        networkLogBuilder: NetworkLogModel.Builder,
    ): Map<String, String>? = injectW3cHeaders(
        requestHeaders?.let { it as? MutableMap<String, String> ?: it.toMutableMap() },
        networkLogBuilder,
    )

    fun injectW3cHeaders(
        headers: MutableMap<String, String>?,
        networkLogBuilder: NetworkLogModel.Builder,
    ): MutableMap<String, String>? =
        w3cHeadersFactor
            .takeIf { networkLogBuilder.injectableHeaders == null }
            ?.create(headers)
            ?.also {
                networkLogBuilder.setInjectableHeaders(it)
            }?.headers
            ?.let {
                mergeHeaders(headers, it)
            } ?: headers

    private fun mergeHeaders(
        headers: MutableMap<String, String>?,
        w3cHeaders: Map<String, String>?,
    ): MutableMap<String, String>? =
        if (w3cHeaders == null) {
            headers
        } else {
            // With null request headers, a new map holding only the W3C headers is returned.
            // Otherwise putAll overwrites keys that are already present, such as an existing
            // traceparent.
            headers?.apply {
                putAll(w3cHeaders)
            } ?: HashMap(w3cHeaders)
        }
}
