// Stand-in for Stripe Android (PaymentLauncher): an offline next-action handler that charges nothing.
package com.stripe.android.payments.paymentlauncher

import com.stripe.android.core.exception.APIConnectionException

interface PaymentLauncher {
    fun handleNextActionForPaymentIntent(clientSecret: String)

    companion object {
        /** The API's answer to a next action; null answers as an offline API does. Only tests set it. */
        @JvmStatic
        @Volatile
        var nextActionAnswer: ((String) -> PaymentResult)? = null

        private val CLIENT_SECRET = Regex("^pi_[^_]+_secret_[^_]+$")

        @JvmStatic
        fun create(callback: PaymentResultCallback): PaymentLauncher = object : PaymentLauncher {
            override fun handleNextActionForPaymentIntent(clientSecret: String) {
                val result = when {
                    !CLIENT_SECRET.matches(clientSecret) ->
                        PaymentResult.Failed(IllegalArgumentException("Invalid Payment Intent client secret: $clientSecret"))
                    else -> nextActionAnswer?.invoke(clientSecret) ?: PaymentResult.Failed(
                        APIConnectionException(
                            "IOException during API request to Stripe (https://api.stripe.com/v1/payment_intents): " +
                                "Network unavailable. Please check your internet connection and try again."
                        )
                    )
                }
                callback.onPaymentResult(result)
            }
        }
    }
}

sealed class PaymentResult {
    data object Completed : PaymentResult()

    data object Canceled : PaymentResult()

    data class Failed(val throwable: Throwable) : PaymentResult()
}

fun interface PaymentResultCallback {
    fun onPaymentResult(paymentResult: PaymentResult)
}
