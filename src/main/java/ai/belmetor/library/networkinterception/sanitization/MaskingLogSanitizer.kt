/*
 * Applies the same "*****" masking to a finished NetworkLog, where headers are kept as JSON
 * strings: each string is parsed with toJsonObject, values under matching keys are overwritten,
 * and the object is written back as a string. The URL query is rebuilt as on the builder. It has
 * no configuration check and no catch, so exceptions reach the caller.
 */
package ai.belmetor.library.networkinterception.sanitization

import ai.belmetor.library.model.NetworkLog
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.collections.toQueryString
import ai.belmetor.library.util.extenstions.extractQueryParams
import ai.belmetor.library.util.extenstions.toJsonObject

import android.net.Uri

class MaskingLogSanitizer(private val autoMaskingHeaderKeys: Set<String>, private val autoMaskingQueryKeys: Set<String>) :
    Sanitizer<NetworkLog> {

    override fun sanitize(item: NetworkLog): NetworkLog {
        maskHeaders(item)
        maskUrlQuery(item)
        return item
    }

    private fun maskHeaders(log: NetworkLog) {
        val requestHeaders = log.requestHeaders.toJsonObject()
        val responseHeaders = log.responseHeaders.toJsonObject()
        requestHeaders?.keys()?.forEach {
            if (isHeaderKeyMasked(it)) {
                requestHeaders.put(it, "*****")
            }
        }
        responseHeaders?.keys()?.forEach {
            if (isHeaderKeyMasked(it)) {
                responseHeaders.put(it, "*****")
            }
        }
        // When toJsonObject gives null, the field becomes null rather than keeping its old text.
        log.requestHeaders = requestHeaders?.toString()
        log.responseHeaders = responseHeaders?.toString()
    }

    private fun maskUrlQuery(log: NetworkLog) {
        // A log without a URL skips query masking entirely.
        val url = log.url ?: return
        val queryMapping = url.extractQueryParams()?.toMutableMap()

        val uriBuilder = Uri.parse(url).buildUpon()

        queryMapping?.forEach {
            if (isQueryKeyMasked(it.key)) {
                queryMapping[it.key] = "*****"
            }
        }
        // Any non-empty query is rebuilt by toQueryString, even when no key matched, so its text
        // can differ from the original.
        if (!queryMapping.isNullOrEmpty()) {
            uriBuilder.encodedQuery(queryMapping.toQueryString())
            log.url = uriBuilder.build().toString()
        }
    }

    private fun isQueryKeyMasked(key: String): Boolean {
        return autoMaskingQueryKeys.contains(key.lowercase())
    }

    private fun isHeaderKeyMasked(key: String): Boolean {
        return autoMaskingHeaderKeys.contains(key.lowercase())
    }
}
