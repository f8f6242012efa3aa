// Stand-in for Braintree v5 three-d-secure (ThreeDSecureClient, ThreeDSecureLauncher, ThreeDSecureRequest and their results): an offline gateway that charges nothing.
package com.braintreepayments.api.threedsecure

import android.app.Activity
import android.content.Context
import com.braintreepayments.api.core.Authorization

class ThreeDSecureClient(context: Context, private val authorization: String) {
    fun createPaymentAuthRequest(context: Context, request: ThreeDSecureRequest, callback: ThreeDSecurePaymentAuthRequestCallback) {
        val error = Authorization.error(authorization)
            ?: if (request.amount == null || request.nonce == null) {
                IllegalArgumentException("The ThreeDSecureRequest nonce and amount cannot be null")
            } else null
        callback.onThreeDSecurePaymentAuthRequest(
            when {
                error != null -> ThreeDSecurePaymentAuthRequest.Failure(error)
                else -> answer?.invoke(request) ?: ThreeDSecurePaymentAuthRequest.Failure(Authorization.offline())
            }
        )
    }

    companion object {
        /** The gateway's answer to a 3-D Secure lookup; null answers as an offline gateway does. Only tests set it. */
        @JvmStatic
        @Volatile
        var answer: ((ThreeDSecureRequest) -> ThreeDSecurePaymentAuthRequest)? = null
    }
}

/** Runs the issuer's challenge, which an offline device cannot reach. */
class ThreeDSecureLauncher(activity: Activity, private val callback: (ThreeDSecurePaymentAuthResult) -> Unit) {
    fun launch(request: ThreeDSecurePaymentAuthRequest.ReadyToLaunch) {
        val answer = challengeAnswer
        val error = if (answer == null) Authorization.offline() else answer(request)
        callback(ThreeDSecurePaymentAuthResult(if (error == null) request.request.nonce else null, error))
    }

    companion object {
        /** The issuer's answer to a challenge (null: completed); offline unless a test sets it. */
        @JvmStatic
        @Volatile
        var challengeAnswer: ((ThreeDSecurePaymentAuthRequest.ReadyToLaunch) -> Exception?)? = null
    }
}

class ThreeDSecureRequest {
    var amount: String? = null
    var nonce: String? = null
}

interface ThreeDSecurePaymentAuthRequestCallback {
    fun onThreeDSecurePaymentAuthRequest(paymentAuthRequest: ThreeDSecurePaymentAuthRequest)
}

sealed class ThreeDSecurePaymentAuthRequest {
    class ReadyToLaunch(val request: ThreeDSecureRequest) : ThreeDSecurePaymentAuthRequest()

    class LaunchNotRequired(val nonce: ThreeDSecureNonce) : ThreeDSecurePaymentAuthRequest()

    class Failure(val error: Exception) : ThreeDSecurePaymentAuthRequest()
}

class ThreeDSecureNonce(val string: String, val threeDSecureInfo: ThreeDSecureInfo)

class ThreeDSecureInfo(val liabilityShifted: Boolean, val liabilityShiftPossible: Boolean)

class ThreeDSecurePaymentAuthResult(val nonce: String?, val error: Exception?)
