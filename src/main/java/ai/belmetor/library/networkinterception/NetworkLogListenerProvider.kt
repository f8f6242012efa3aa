package ai.belmetor.library.networkinterception

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener

/**
 * Gives the network log listener the host app set, if any.
 */
internal interface NetworkLogListenerProvider {
    val listener: NetworkLogListener?
}
