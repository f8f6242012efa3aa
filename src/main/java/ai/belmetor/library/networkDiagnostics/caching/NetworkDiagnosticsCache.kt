package ai.belmetor.library.networkDiagnostics.caching

import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapper

/**
 * Keeps the request counts of today and of the last active day across launches.
 */
internal interface NetworkDiagnosticsCache {
    fun save(networkDiagnosticsWrapper: NetworkDiagnosticsWrapper)
    fun load(): NetworkDiagnosticsWrapper
    fun clear()
}
