package ai.belmetor.library.networkDiagnostics.manager

import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsCallback

/**
 * Counts the SDK's succeeded and failed requests per day and reports a bad day to the host.
 */
internal interface NetworkDiagnosticsManagerApi {
    fun init()
    fun onRequestFailed()
    fun onRequestSucceeded()
    fun onSessionEnded(runSynchronously: Boolean)
    fun reportDiagnostics(callback: NetworkDiagnosticsCallback)
    fun clearCache()
}
