// Stand-in for Braintree v5 three-d-secure (ThreeDSecureClient, ThreeDSecureLauncher, ThreeDSecureRequest and their results under their short names): an offline gateway that charges nothing.
package l5

import android.app.Activity
import android.content.Context
import com.braintreepayments.api.core.Authorization

/** ThreeDSecureClient. */
class o(context: Context, private val authorization: String) {
    /** createPaymentAuthRequest(context, request, callback). */
    fun i(context: Context, request: B, callback: x) {
        val error = Authorization.error(authorization)
            ?: if (request.amount == null || request.nonce == null) {
                IllegalArgumentException("The ThreeDSecureRequest nonce and amount cannot be null")
            } else null
        callback.a(
            when {
                error != null -> w.a_2(error)
                else -> answer?.invoke(request) ?: w.a_2(Authorization.offline())
            }
        )
    }

    companion object {
        /** The gateway's answer to a 3-D Secure lookup; null answers as an offline gateway does. Only tests set it. */
        @JvmStatic
        @Volatile
        var answer: ((B) -> w)? = null
    }
}

/** ThreeDSecureLauncher: runs the issuer's challenge, which an offline device cannot reach. */
class r(activity: Activity, private val callback: (ThreeDSecurePaymentAuthResult) -> Unit) {
    /** launch(paymentAuthRequest). */
    fun c(request: w.c) {
        val answer = challengeAnswer
        val error = if (answer == null) Authorization.offline() else answer(request)
        callback(ThreeDSecurePaymentAuthResult(if (error == null) request.request.nonce else null, error))
    }

    companion object {
        /** The issuer's answer to a challenge (null: completed); offline unless a test sets it. */
        @JvmStatic
        @Volatile
        var challengeAnswer: ((w.c) -> Exception?)? = null
    }
}

/** ThreeDSecureRequest. */
class B {
    var amount: String? = null
    var nonce: String? = null

    fun n(amount: String?) { this.amount = amount }

    fun o(nonce: String?) { this.nonce = nonce }
}

/** ThreeDSecurePaymentAuthRequestCallback. */
interface x {
    fun a(paymentAuthRequest: w)
}

/** ThreeDSecurePaymentAuthRequest. */
sealed class w {
    /** ReadyToLaunch. */
    class c(val request: B) : w()

    /** LaunchNotRequired. */
    class b_2(private val nonce: ThreeDSecureNonce) : w() {
        fun a(): ThreeDSecureNonce = nonce
    }

    /** Failure. */
    class a_2(private val error: Exception) : w() {
        fun a(): Exception = error
    }
}

class ThreeDSecureNonce(val string: String, private val info: ThreeDSecureInfo) {
    /** getThreeDSecureInfo(). */
    fun r(): ThreeDSecureInfo = info
}

class ThreeDSecureInfo(private val liabilityShifted: Boolean, private val liabilityShiftPossible: Boolean) {
    /** liabilityShifted. */
    fun a(): Boolean = liabilityShifted

    /** liabilityShiftPossible. */
    fun b(): Boolean = liabilityShiftPossible
}

class ThreeDSecurePaymentAuthResult(val nonce: String?, val error: Exception?)
