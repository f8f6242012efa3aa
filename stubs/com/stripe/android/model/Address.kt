// Stand-in for Stripe Android (com.stripe.android.model.Address).
package com.stripe.android.model

data class Address(val postalCode: String? = null) {
    class Builder {
        private var postalCode: String? = null

        fun setPostalCode(postalCode: String?): Builder = apply { this.postalCode = postalCode }

        fun build(): Address = Address(postalCode)
    }
}
