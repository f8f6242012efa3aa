/*
 * Removes sensitive query parameters from URLs of specific hosts, matching both host and parameter
 * names without regard to case.
 */
package ai.belmetor.apm.networkinterception.sanitization

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.sanitization.Sanitizer
import ai.belmetor.library.diagnostics.IBGDiagnostics
import android.net.Uri
import java.util.Locale

internal class QueryParamSanitizer(
    private val instabugDomains: Set<String>,
    private val sanitizationQueries: Set<String>
) : Sanitizer<APMNetworkLog?> {
    /**
     * Any parsing or rebuilding exception is reported as non-fatal and the item is returned with
     * its url untouched, because url is assigned only after sanitize finishes.
     */
    override fun sanitize(item: APMNetworkLog?): APMNetworkLog? = try {
        val uri = item?.url?.let { Uri.parse(it) }
        if (uri != null && uri.isInstabugHost()) {
            item.also { it.url = uri.sanitize().toString() }
        } else {
            item
        }
    } catch (e: Exception) {
        IBGDiagnostics.reportNonFatal(e, "failed to parse string to uri: ${item?.url}")
        item
    }

    private fun Uri.sanitize(): Uri {
        val urlBuilder = buildUpon().clearQuery()
        val sanitizationQueriesLowered = sanitizationQueries.map { it.lowercase(Locale.ROOT) }
        queryParameterNames.asSequence().filterNot {
            sanitizationQueriesLowered.contains(it.lowercase(Locale.ROOT))
        }.forEach { queryName ->
            urlBuilder.appendQueryParameter(queryName, getQueryParameter(queryName))
        }

        val url = urlBuilder.build()
        return url
    }

    private fun Uri.isInstabugHost(): Boolean {
        // An empty domain set matches nothing, and a URL without a host never equals a domain.
        if (instabugDomains.isEmpty()) {
            return false
        }
        for (instabugDomain in instabugDomains) {
            if (host.equals(instabugDomain, ignoreCase = true)) {
                return true
            }
        }
        return false
    }
}
