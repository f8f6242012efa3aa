// Stand-in for Stripe Android (com.stripe.android.model.PaymentMethod).
package com.stripe.android.model

data class PaymentMethod(
    val id: String?,
    val card: Card? = null,
    val billingDetails: BillingDetails? = null
) {
    data class Card(val brand: CardBrand = CardBrand.Unknown, val last4: String? = null)

    data class BillingDetails(val address: Address? = null) {
        class Builder {
            private var address: Address? = null

            fun setAddress(address: Address?): Builder = apply { this.address = address }

            fun build(): BillingDetails = BillingDetails(address)
        }
    }
}
