/*
 * Contract for receiving request-start notices and finished log builders, each passed with a
 * reference object.
 */
package ai.belmetor.library.networkinterception

import ai.belmetor.library.networkinterception.model.NetworkLogModel

interface NetworkLogProcessor {
    fun onNetworkRequestStarted(reference: Any)

    fun processNetworkLog(
        reference: Any,
        networkLogBuilder: NetworkLogModel.Builder,
    )
}
