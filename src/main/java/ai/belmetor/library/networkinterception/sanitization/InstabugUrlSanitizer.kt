/*
 * Rewrites the URL of a network log so that, for logs from client id 2 sent to one of the given
 * domains, only the query parameters named in the configured set remain. sanitize(item) checks the
 * client id and that the set is not empty. sanitizeUrl then parses the URL and checks its host,
 * and the private sanitize(uri) rebuilds the query. The builder is changed in place and returned,
 * and a parse error is reported and leaves the URL as it was.
 */
package ai.belmetor.library.networkinterception.sanitization

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

import android.net.Uri

internal class InstabugUrlSanitizer(
    private val instabugDomains: Set<String>,
    private val configurations: IBGNetworkInterceptionConfigurationProvider,
) : Sanitizer<NetworkLogModel.Builder> {

    /**
     * The set is read from the provider on each access rather than stored, so the two uses below
     * can see different values if the configuration changes between them.
     */
    private val sanitizationQueryParams: Set<String>
        get() = configurations.v2InstabugSanitizationQueryParams

    /**
     * The domains are hosts with an optional port, so they are matched against the URI's host and
     * port. The match ignores case, and a URI with no host matches no domain.
     */
    private fun isInstabugHost(uri: Uri) =
        instabugDomains.any { uri.authority.equals(other = it, ignoreCase = true) }

    override fun sanitize(item: NetworkLogModel.Builder): NetworkLogModel.Builder {
        // only logs of client id 2 get their URLs sanitized here
        if (item.clientId == 2) {
            // sanitize(uri) keeps only the listed names, so an empty set would remove every query
            // parameter; skipping the call leaves the URL whole instead.
            if (sanitizationQueryParams.isNotEmpty()) {
                sanitizeUrl(item)
            }
        }
        return item
    }

    private fun sanitize(uri: Uri): Uri {
        // clear all query params
        val sanitizedUri = uri.buildUpon().clearQuery()

        val lowercaseParams = sanitizationQueryParams.map { it.lowercase() }
        val queryParams = uri
            .queryParameterNames
            .filter {
                lowercaseParams.contains(it.lowercase())
            }

        for (param in queryParams) {
            // getQueryParameter returns only the first value of a name, so a repeated parameter
            // such as a=1&a=2 comes back as just a=1.
            sanitizedUri.appendQueryParameter(param, uri.getQueryParameter(param))
        }

        return sanitizedUri.build()
    }

    private fun sanitizeUrl(builder: NetworkLogModel.Builder): NetworkLogModel.Builder {
        // A URL on any other host yields null here, so the builder's URL is not touched.
        runCatching {
            Uri
                .parse(builder.url)
                ?.takeIf(::isInstabugHost)
        }.onFailure { err ->
            val message = constructErrorMessage(null, err)
            InstabugCore.reportError(err, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, err)
        }.getOrNull()
            ?.let(::sanitize)
            ?.toString()
            ?.also(builder::setUrl)

        return builder
    }
}
