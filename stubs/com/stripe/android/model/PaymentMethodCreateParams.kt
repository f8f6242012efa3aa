// Stand-in for Stripe Android (com.stripe.android.model.PaymentMethodCreateParams).
package com.stripe.android.model

import org.json.JSONObject

data class PaymentMethodCreateParams(
    val card: Card? = null,
    val billingDetails: PaymentMethod.BillingDetails? = null,
    val tokenId: String? = null
) {
    data class Card(val number: String?, val cvc: String?, val expiryMonth: Int?, val expiryYear: Int?) {
        class Builder {
            private var number: String? = null
            private var cvc: String? = null
            private var expiryMonth: Int? = null
            private var expiryYear: Int? = null

            fun setNumber(number: String?): Builder = apply { this.number = number }

            fun setCvc(cvc: String?): Builder = apply { this.cvc = cvc }

            fun setExpiryMonth(expiryMonth: Int?): Builder = apply { this.expiryMonth = expiryMonth }

            fun setExpiryYear(expiryYear: Int?): Builder = apply { this.expiryYear = expiryYear }

            fun build(): Card = Card(number, cvc, expiryMonth, expiryYear)
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(card: Card, billingDetails: PaymentMethod.BillingDetails? = null): PaymentMethodCreateParams =
            PaymentMethodCreateParams(card = card, billingDetails = billingDetails)

        /** Reads the Stripe token that Google Pay returned in the payment data. */
        @JvmStatic
        fun createFromGooglePay(googlePayPaymentData: JSONObject): PaymentMethodCreateParams {
            // Only the token's id is kept, whereas Stripe's also reads the billing address, name,
            // email and phone from the payment data.
            val token = googlePayPaymentData.getJSONObject("paymentMethodData")
                .getJSONObject("tokenizationData")
                .getString("token")
            return PaymentMethodCreateParams(tokenId = JSONObject(token).getString("id"))
        }
    }
}
