package ai.belmetor.library.webview.networking

import ai.belmetor.library.networkinterception.model.NetworkLogModel

/**
 * Takes the network logs and script errors that the injected network script reports.
 */
internal interface NetworkLogHandler {
    fun handleNetworkLog(networkLog: NetworkLogModel.Builder)

    fun reportError(message: String)
}
