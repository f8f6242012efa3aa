/*
 * Copies the server's network-diagnostics flag, treated as false when absent, into the
 * configuration provider. Whenever the flag is false, it also clears the cached counts.
 */
package ai.belmetor.library.networkDiagnostics.configuration

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator

import org.json.JSONObject

internal class NetworkDiagnosticsResponseHandler : ApiResponseHandler {
    override fun handle(response: JSONObject) {
        val shouldReport = response.optBoolean("network_diagnostics_callback", false)

        CoreServiceLocator.networkDiagnosticsConfigurationProvider.networkDiagnosticsEnabled = shouldReport
        if (!shouldReport) {
            CoreServiceLocator.networkDiagnosticsManager.clearCache()
        }
    }
}
