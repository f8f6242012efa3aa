// Stand-in for Stripe Android (com.stripe.android.PaymentConfiguration): holds the publishable key the app sets at its start.
package com.stripe.android

import android.content.Context

data class PaymentConfiguration(val publishableKey: String, val stripeAccountId: String? = null) {
    companion object {
        @Volatile
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        @JvmOverloads
        fun init(context: Context, publishableKey: String, stripeAccountId: String? = null) {
            // The configuration is held in memory only, whereas Stripe's also persists it to
            // SharedPreferences for getInstance to reload.
            instance = PaymentConfiguration(publishableKey, stripeAccountId)
        }

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration =
            instance ?: throw IllegalStateException(
                "PaymentConfiguration was not initialized. Call PaymentConfiguration.init()."
            )
    }
}
