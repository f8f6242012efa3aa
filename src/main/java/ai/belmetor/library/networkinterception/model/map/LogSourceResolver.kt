package ai.belmetor.library.networkinterception.model.map

import ai.belmetor.library.networkinterception.model.NetworkClient

/**
 * Where a network log comes from: 0 the native clients, 1 the cross-platform layer, 2 a WebView.
 */
internal object LogSourceResolver {
    fun resolve(@NetworkClient clientId: Int): Int = when (clientId) {
        NetworkClient.CP, NetworkClient.CP_GQL, NetworkClient.CP_GRPC -> 1
        NetworkClient.WEB_VIEW, NetworkClient.WEB_VIEW_GQL -> 2
        else -> 0
    }
}
