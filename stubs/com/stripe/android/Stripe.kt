// Stand-in for Stripe Android (com.stripe.android.Stripe): an offline Stripe API that charges nothing.
package com.stripe.android

import android.content.Context
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

class Stripe(context: Context, publishableKey: String) {
    init {
        require(publishableKey.isNotBlank()) {
            "Invalid Publishable Key: You must use a valid Stripe API key to make a Stripe API request."
        }
        require(!publishableKey.startsWith("sk_")) {
            "Invalid Publishable Key: You are using a secret key instead of a publishable one."
        }
    }

    fun createPaymentMethod(
        paymentMethodCreateParams: PaymentMethodCreateParams,
        idempotencyKey: String? = null,
        stripeAccountId: String? = null,
        callback: ApiResultCallback<PaymentMethod>
    ) {
        // This answers at once on the calling thread, unlike Stripe's SDK, which sends the request
        // in the background and calls back later; with no answer set it fails offline.
        val answer = paymentMethodAnswer
        val result = runCatching {
            answer?.invoke(paymentMethodCreateParams) ?: throw APIConnectionException(
                "IOException during API request to Stripe (https://api.stripe.com/v1/payment_methods): " +
                    "Network unavailable. Please check your internet connection and try again."
            )
        }
        result.fold({ callback.onSuccess(it) }, { callback.onError(it as? Exception ?: RuntimeException(it)) })
    }

    companion object {
        /** The API's answer to createPaymentMethod; null answers as an offline API does. Only tests set it. */
        @JvmStatic
        @Volatile
        var paymentMethodAnswer: ((PaymentMethodCreateParams) -> PaymentMethod)? = null
    }
}
