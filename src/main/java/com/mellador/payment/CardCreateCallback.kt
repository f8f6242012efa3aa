/*
 * Turns the outcome of a Stripe card PaymentMethod creation into the settlement of one React
 * Native promise. On success it resolves a map holding the payment method id and the card brand.
 * On failure it rejects with a code picked from the exception's class name.
 */
package com.mellador.payment

import com.stripe.android.ApiResultCallback

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.stripe.android.model.PaymentMethod

class CardCreateCallback(private val promise: Promise) : ApiResultCallback<PaymentMethod> {
    override fun onSuccess(result: PaymentMethod) {
        onCardCreated(result)
    }

    private fun onCardCreated(result: PaymentMethod) {
        val paymentMethodId = result.id
        val cardBrand = result.card?.brand?.code
        // A missing card or brand code becomes "Unknown", so the brand key always holds a string.
        val brand = cardBrand ?: "Unknown"

        val responseMap: WritableMap = Arguments.createMap()
        responseMap.putString("paymentMethodId", paymentMethodId)
        responseMap.putString("brand", brand)
        promise.resolve(responseMap)
    }

    /**
     * Matching is on the simpleName text only, so a subclass whose name is not listed falls
     * through to UNKNOWN_ERROR.
     */
    override fun onError(e: Exception) {
        // Handle the exception
        val errorCode = when (e.javaClass.simpleName) {
            "AuthenticationException",
            "PermissionException",
            "CardException",
            "RateLimitException",
            "InvalidRequestException" -> "CARD_CHECK_FAILED_ERROR"

            "APIException" -> "STRIPE_API_ERROR"
            "APIConnectionException" -> "STRIPE_API_CONNECTION_ERROR"
            else -> "UNKNOWN_ERROR"
        }
        // For the five card-check classes the exception text is swapped for a fixed message; other
        // codes pass e.message through, which may be null.
        val message = if (errorCode == "CARD_CHECK_FAILED_ERROR") "Failed to create card" else e.message
        promise.reject(errorCode, message, e)
    }
}
