// Stand-in for Stripe Android (com.stripe.android.GooglePayConfig): Stripe's Google Pay tokenization specification.
package com.stripe.android

import android.content.Context
import org.json.JSONObject

class GooglePayConfig(context: Context) {
    private val configuration = PaymentConfiguration.getInstance(context)

    val tokenizationSpecification: JSONObject
        get() {
            val key = listOfNotNull(configuration.publishableKey, configuration.stripeAccountId).joinToString("/")
            return JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put(
                    "parameters",
                    JSONObject()
                        .put("gateway", "stripe")
                        .put("stripe:version", API_VERSION)
                        .put("stripe:publishableKey", key)
                )
        }

    private companion object {
        const val API_VERSION = "2020-03-02"
    }
}
