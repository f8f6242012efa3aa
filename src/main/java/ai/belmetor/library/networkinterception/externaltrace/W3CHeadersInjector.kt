package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.networkinterception.invalidate.RequestHeadersInvalidator
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo

internal class W3CHeadersInjector(
    private val w3cHeadersFactor: ParameterizedFactory<Map<String, String>?, NetworkLogW3CExternalTraceIdInfo?>,
) : RequestHeadersInvalidator {
    /**
     * The factory runs only when the builder has no W3C info yet, and its result is stored before
     * merging. If any step yields null, the original headers come back unchanged.
     */
    override fun injectW3cHeaders(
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
            // Mutates the caller's map in place, with W3C values overwriting same-named keys. A
            // new map is created only when headers is null.
            headers?.apply {
                putAll(w3cHeaders)
            } ?: HashMap(w3cHeaders)
        }
}
