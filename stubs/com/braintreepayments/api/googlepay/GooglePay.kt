// Stand-in for Braintree v5 google-pay (GooglePayClient, GooglePayLauncher, GooglePayRequest and their results): an offline gateway that charges nothing.
package com.braintreepayments.api.googlepay

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.braintreepayments.api.core.Authorization
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GooglePayClient(context: Context, private val authorization: String) {
    fun createPaymentAuthRequest(request: GooglePayRequest, callback: GooglePayPaymentAuthRequestCallback) {
        // Braintree fetches the merchant's configuration here and fails when Google Pay is not
        // enabled for it; this stub never contacts the gateway and answers only through answer.
        val error = Authorization.error(authorization)
        callback.onGooglePayPaymentAuthRequest(
            when {
                error != null -> GooglePayPaymentAuthRequest.Failure(error)
                else -> answer?.invoke(request) ?: GooglePayPaymentAuthRequest.Failure(Authorization.offline())
            }
        )
    }

    /** Reads the nonce that the gateway put in the Google Pay payment data. */
    fun tokenize(authResult: GooglePayPaymentAuthResult, callback: (GooglePayResult) -> Unit) {
        val error = authResult.error
        val paymentData = authResult.paymentData
        callback(
            when {
                error is ApiException && error.statusCode == CommonStatusCodes.CANCELED -> GooglePayResult.Cancel
                error != null || paymentData == null ->
                    GooglePayResult.Failure(error ?: IllegalStateException("No Google Pay payment data"))
                else -> try {
                    val token = JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData")
                        .getJSONObject("tokenizationData").getString("token")
                    // Only the first card nonce is read, as a plain string; Braintree's success
                    // holds a nonce object and also accepts PayPal account tokens.
                    val nonce = JSONObject(token).getJSONArray("androidPayCards").getJSONObject(0).getString("nonce")
                    GooglePayResult.Success(nonce)
                } catch (e: JSONException) {
                    GooglePayResult.Failure(e)
                }
            }
        )
    }

    companion object {
        /** The gateway's answer to a Google Pay request; null answers as an offline gateway does. Only tests set it. */
        @JvmStatic
        @Volatile
        var answer: ((GooglePayRequest) -> GooglePayPaymentAuthRequest)? = null
    }
}

/** Shows Google Pay through the wallet stand-in and hands its outcome to the callback. */
class GooglePayLauncher(private val activity: Activity, private val callback: (GooglePayPaymentAuthResult) -> Unit) {
    fun launch(request: GooglePayPaymentAuthRequest.ReadyToLaunch) {
        val environment = if (request.request.environment.equals("PRODUCTION", ignoreCase = true)) {
            WalletConstants.ENVIRONMENT_PRODUCTION
        } else {
            WalletConstants.ENVIRONMENT_TEST
        }
        Wallet.getPaymentsClient(activity, Wallet.WalletOptions.Builder().setEnvironment(environment).build())
            .loadPaymentData(PaymentDataRequest.fromJson(request.request.toJson()))
            .addOnCompleteListener { task ->
                callback(
                    if (task.isSuccessful) GooglePayPaymentAuthResult(task.result, null)
                    else GooglePayPaymentAuthResult(null, task.exception)
                )
            }
    }
}

class GooglePayRequest(val currencyCode: String, val totalPrice: String, val totalPriceStatus: GooglePayTotalPriceStatus) {
    var environment: String? = null
    var countryCode: String? = null
    var totalPriceLabel: String? = null
    var merchantName: String? = null
    private val cardParameters = JSONObject()

    fun o(key: String, value: JSONArray) { cardParameters.put(key, value) }

    /**
     * Braintree's request JSON also gives each payment method a tokenizationSpecification naming
     * its gateway; this stub writes only the parameters set through o.
     */
    fun toJson(): String = JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0)
        .put("allowedPaymentMethods", JSONArray().put(JSONObject().put("type", "CARD").put("parameters", cardParameters)))
        .put(
            "transactionInfo",
            JSONObject()
                .put("currencyCode", currencyCode)
                .put("totalPrice", totalPrice)
                .put("totalPriceStatus", totalPriceStatus.name.removePrefix("TOTAL_PRICE_STATUS_"))
                .putOpt("countryCode", countryCode)
                .putOpt("totalPriceLabel", totalPriceLabel)
        )
        .put("merchantInfo", JSONObject().putOpt("merchantName", merchantName))
        .toString()
}

enum class GooglePayTotalPriceStatus {
    TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN,
    TOTAL_PRICE_STATUS_ESTIMATED,
    TOTAL_PRICE_STATUS_FINAL
}

interface GooglePayPaymentAuthRequestCallback {
    fun onGooglePayPaymentAuthRequest(googlePayPaymentAuthRequest: GooglePayPaymentAuthRequest)
}

sealed class GooglePayPaymentAuthRequest {
    class ReadyToLaunch(val request: GooglePayRequest) : GooglePayPaymentAuthRequest()

    class Failure(val error: Exception) : GooglePayPaymentAuthRequest()
}

class GooglePayPaymentAuthResult(val paymentData: PaymentData?, val error: Exception?)

sealed class GooglePayResult {
    class Success(val nonce: String) : GooglePayResult()

    class Failure(val error: Exception) : GooglePayResult()

    data object Cancel : GooglePayResult()
}
