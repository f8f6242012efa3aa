/*
 * Keeps the network-diagnostics on/off flag in core preferences, defaulting to enabled.
 */
package ai.belmetor.library.networkDiagnostics.configuration

import ai.belmetor.library.internal.sharedpreferences.corePref

internal class CorePrefConfigurationProvider : NetworkDiagnosticsConfigurationProvider {
    override var networkDiagnosticsEnabled: Boolean by corePref(
        "network_diagnostics_callback",
        true
    )
}
