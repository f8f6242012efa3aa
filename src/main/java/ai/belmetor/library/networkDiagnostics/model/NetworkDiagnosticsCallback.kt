package ai.belmetor.library.networkDiagnostics.model

/**
 * Told about the last active day when at least 70% of its requests failed.
 */
fun interface NetworkDiagnosticsCallback {
    fun onReady(date: String, totalRequestCount: Int, failureCount: Int)
}
