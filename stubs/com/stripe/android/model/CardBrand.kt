// Stand-in for Stripe Android (com.stripe.android.model.CardBrand).
package com.stripe.android.model

enum class CardBrand(val code: String) {
    AmericanExpress("amex"),
    Discover("discover"),
    MasterCard("mastercard"),
    Visa("visa"),
    Unknown("unknown")
}
