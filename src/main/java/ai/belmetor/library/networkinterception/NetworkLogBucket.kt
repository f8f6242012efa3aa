package ai.belmetor.library.networkinterception

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener

/**
 * Holds the host app's network log listener; a new listener replaces the previous one.
 */
internal class NetworkLogBucket : NetworkLogListenerProvider {
    @Volatile
    override var listener: NetworkLogListener? = null
        private set

    fun addListener(listener: NetworkLogListener) {
        this.listener = listener
    }
}
