/*
 * Pairs the current day's diagnostics with an earlier day's.
 */
package ai.belmetor.library.networkDiagnostics.model

data class NetworkDiagnosticsWrapper(
    val today: NetworkDiagnostics,
    val yesterday: NetworkDiagnostics
)
