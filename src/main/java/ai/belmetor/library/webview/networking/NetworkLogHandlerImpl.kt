/*
 * Forwards network logs built from WebView traffic to the network interception processor, and
 * reports script-side failures as non-fatal diagnostics tagged Belmetor-WebView. handleNetworkLog
 * calls onNetworkRequestStarted before processNetworkLog, and passes the same builder as both
 * arguments of the latter.
 */
package ai.belmetor.library.webview.networking

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.networkinterception.NetworkLogProcessor
import ai.belmetor.library.networkinterception.model.NetworkLogModel

internal class NetworkLogHandlerImpl(private val processor: NetworkLogProcessor) :
    NetworkLogHandler {
    override fun handleNetworkLog(networkLog: NetworkLogModel.Builder) {
        processor.onNetworkRequestStarted(networkLog)
        processor.processNetworkLog(
            networkLog,
            networkLog,
        )
    }

    override fun reportError(message: String) {
        IBGDiagnostics.reportNonFatalAndLog(
            Exception(message),
            message,
            "Belmetor-WebView",
        )
    }
}
