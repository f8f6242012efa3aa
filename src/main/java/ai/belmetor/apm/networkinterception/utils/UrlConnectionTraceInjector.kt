/*
 * Reads any "traceparent" request property already set on the URLConnection and asks the
 * network-log wrapper which headers to inject for it. Each returned key-value pair is then added
 * to the connection.
 */
package ai.belmetor.apm.networkinterception.utils

import ai.belmetor.apm.networkinterception.APMNetworkLogWrapper
import ai.belmetor.library.diagnostics.IBGDiagnostics
import java.net.URLConnection

object UrlConnectionTraceInjector {
    // Adds the trace headers provided by the wrapper, based on any existing "traceparent" header.
    @JvmStatic
    fun injectTraceHeader(
        connection: URLConnection,
        networkLogWrapper: APMNetworkLogWrapper,
    ) {
        // Any Throwable is reported as a non-fatal diagnostic and is not rethrown, so a failure
        // here does not reach the caller.
        try {
            val injectableHeader =
                networkLogWrapper.getInjectableHeader(connection.getRequestProperty("traceparent"))

            // A null result from the wrapper adds nothing, and addRequestProperty appends values
            // rather than replacing them.
            injectableHeader?.forEach { (key, value) ->
                connection.addRequestProperty(key, value)
            }
        } catch (e: Throwable) {
            IBGDiagnostics.reportNonFatal(e, "UrlConnection Error occurred while injecting \"BELMETOR-TRACE-ID\"")
        }
    }
}
