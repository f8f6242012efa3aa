package ai.belmetor.library.networkinterception.dispatch

import ai.belmetor.library.networkinterception.model.NetworkLogModel

/**
 * Receives the captured network logs; the reference identifies the request across both calls.
 */
interface NetworkLogReceiver {
    fun onNetworkRequestStarted(reference: Any)

    fun onNetworkLogCreated(reference: Any, model: NetworkLogModel)
}
