package ai.belmetor.library.networkinterception.dispatch

import ai.belmetor.library.networkinterception.model.NetworkLogModel

/**
 * Hands the captured network logs on to the receivers.
 */
interface NetworkLogDispatcher {
    fun onNetworkRequestStarted(reference: Any)

    fun onNetworkLogCreated(reference: Any, model: NetworkLogModel)
}
