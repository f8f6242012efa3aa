package ai.belmetor.library.logging.listeners.networklogs

/**
 * Set by the host app to see each captured network log before it is stored: it returns the
 * snapshot to keep, changed or not, or null to drop the log.
 */
fun interface NetworkLogListener {
    fun onNetworkLogCaptured(networkLog: NetworkLogSnapshot): NetworkLogSnapshot?
}
