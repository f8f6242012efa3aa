/*
 * Replaces values of sensitive headers and URL query parameters on a NetworkLogModel.Builder with
 * "*****", but only while isAutoMaskingEnabled() is true. Keys are lowercased before lookup, so
 * both key sets must hold lowercase entries. Headers are masked before the URL; any throwable is
 * logged and swallowed, so the builder can come back with headers masked but its URL unchanged.
 */
package ai.belmetor.library.networkinterception.sanitization

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.collections.toQueryString
import ai.belmetor.library.util.extenstions.extractQueryParams

import android.net.Uri

class ConfigurableBuilderSanitizer(
    private val autoMaskingHeaderKeys: Set<String>,
    private val autoMaskingQueryKeys: Set<String>,
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider
) : Sanitizer<NetworkLogModel.Builder> {

    override fun sanitize(item: NetworkLogModel.Builder): NetworkLogModel.Builder {
        try {
            if (configurationProvider.isAutoMaskingEnabled()) {
                maskHeaders(item)
                maskUrlQuery(item)
            }
        } catch (t: Throwable) {
            BelmetorSDKLogger.e("BELMETOR-Core", t.message ?: "", t)
        }
        return item
    }

    private fun maskHeaders(builder: NetworkLogModel.Builder) {
        // Headers are copied into new mutable maps, masked, and written back below, rather than
        // changed in place.
        val requestHeaders =
            builder.requestBuilder?.headers?.toMutableMap()
        val responseHeaders =
            builder.responseBuilder?.headers?.toMutableMap()
        // Only values of existing keys are replaced, so the map's set of keys does not change
        // during the loop.
        requestHeaders?.forEach {
            if (isHeaderKeyMasked(it.key)) {
                requestHeaders[it.key] = "*****"
            }
        }
        responseHeaders?.forEach {
            if (isHeaderKeyMasked(it.key)) {
                responseHeaders[it.key] = "*****"
            }
        }
        // A sub-builder whose headers were null gets null back; a missing sub-builder is skipped.
        builder.requestBuilder?.setHeaders(requestHeaders?.toMap())
        builder.responseBuilder?.setHeaders(responseHeaders?.toMap())
    }

    private fun maskUrlQuery(builder: NetworkLogModel.Builder) {
        val queryMapping =
            builder.url.extractQueryParams()?.toMutableMap()

        // Everything except the query is taken from this parse of the original URL.
        val uriBuilder = Uri.parse(builder.url).buildUpon()

        queryMapping?.forEach {
            if (isQueryKeyMasked(it.key)) {
                queryMapping[it.key] = "*****"
            }
        }
        // A URL with no query parameters is left untouched; otherwise the whole query is rebuilt
        // by toQueryString and set as encoded, even when no key matched.
        if (!queryMapping.isNullOrEmpty()) {
            uriBuilder.encodedQuery(queryMapping.toQueryString())
            builder.setUrl(uriBuilder.build().toString())
        }
    }

    private fun isHeaderKeyMasked(key: String): Boolean {
        // Matching ignores the header's case: "Authorization" is checked as "authorization".
        return autoMaskingHeaderKeys.contains(key.lowercase())
    }

    private fun isQueryKeyMasked(key: String): Boolean {
        return autoMaskingQueryKeys.contains(key.lowercase())
    }

    companion object
}
