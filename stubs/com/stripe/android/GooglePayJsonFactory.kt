// Stand-in for Stripe Android (com.stripe.android.GooglePayJsonFactory).
package com.stripe.android

import android.content.Context
import org.json.JSONObject

class GooglePayJsonFactory(private val context: Context) {
    fun createTokenizationSpecification(): JSONObject = GooglePayConfig(context).tokenizationSpecification
}
