// Stand-in for Braintree v5 core (Authorization): the check every client makes on its tokenization key or client token.
package com.braintreepayments.api.core

import android.util.Base64
import java.io.IOException
import org.json.JSONObject

object Authorization {
    private val TOKENIZATION_KEY = Regex("^[a-zA-Z0-9]+_[a-zA-Z0-9]+_[a-zA-Z0-9_]+$")

    /** The error a client answers with for this authorization, or null when it is usable. */
    @JvmStatic
    fun error(authorization: String): Exception? =
        if (TOKENIZATION_KEY.matches(authorization) || isClientToken(authorization)) null
        else BraintreeException(
            "Valid authorization required. See https://developer.paypal.com/braintree/docs/guides/client-sdk/setup/android/v4#initialization for more info."
        )

    /** What a request to the gateway answers while the device is offline. */
    @JvmStatic
    fun offline(): Exception = IOException("Network unavailable")

    private fun isClientToken(value: String): Boolean = runCatching {
        JSONObject(String(Base64.decode(value, Base64.DEFAULT))).has("authorizationFingerprint")
    }.getOrDefault(false)
}

class BraintreeException(message: String?) : Exception(message)
