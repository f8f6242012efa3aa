package ai.belmetor.library.networkDiagnostics.configuration

/**
 * Whether the backend lets the SDK count requests and call the host's diagnostics callback.
 */
internal interface NetworkDiagnosticsConfigurationProvider {
    var networkDiagnosticsEnabled: Boolean
}
