package ai.belmetor.library.user.handlepushtoken

import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * This class handles the sending of a user's push notification token to the server.
 * It constructs and sends a POST request to a designated endpoint.
 *
 */
class PushTokenSender {
    /**
     * Builds a POST request using the provided push notification token.
     * The request is constructed with the method as POST, the endpoint as "/push_token",
     * and the push token as a parameter named "push_token".
     *
     * @param pushToken The push notification token to be included in the request as a parameter.
     * @return The built `Request` object.
     */
    private fun buildPushTokenRequest(
        pushToken: String?,
    ): Request? =
        Request.Builder()
            .method("POST")
            .endpoint("/push_token")
            .addParameter(RequestParameter("push_token", pushToken))
            .build()

    /**
     * Sends the push notification token.
     * The request is performed on the calling thread.
     *
     * @param pushToken The push notification token to be sent.
     * @param runnable The callback given to run on success token upload
     */
    fun sendPushToken(pushToken: String, runnable: Runnable?) {
        // The runnable is kept only to run after a successful upload; a failed upload logs and
        // never calls it.
        val callBack = PushTokenCallback(runnable)
        // If build() yields null, no request is sent and neither callback nor runnable is ever
        // invoked.
        buildPushTokenRequest(pushToken)?.let {
            SessionDependencies.networkManager.doRequestOnSameThread(1, it, callBack)
        }
    }

    /**
     * Adapts the network callbacks to the optional runnable. Both outcomes are logged under the
     * "BELMETOR-Core" tag.
     */
    private class PushTokenCallback internal constructor(private val runnable: Runnable?) :
        Request.Callbacks<RequestResponse, Throwable> {
        override fun onSucceeded(response: RequestResponse?) {
            BelmetorSDKLogger.v(
                "BELMETOR-Core",
                "Push Notification Token Send successfully " + response!!.responseCode,
            )
            // Runs only after the success log, and only when a runnable was given.
            runnable?.run()
        }

        override fun onFailed(e: Throwable?) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Push Notification Token failed to send " + e!!.message)
        }
    }

    companion object
}
