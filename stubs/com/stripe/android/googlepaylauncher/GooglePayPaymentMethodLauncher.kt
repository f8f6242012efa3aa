// Stand-in for Stripe Android (com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher): Google Pay through the wallet stand-in, then a Stripe PaymentMethod.
package com.stripe.android.googlepaylauncher

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.ApiResultCallback
import com.stripe.android.GooglePayJsonFactory
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GooglePayPaymentMethodLauncher(
    private val activity: Activity,
    private val config: Config,
    readyCallback: ReadyCallback,
    private val resultCallback: ResultCallback
) {
    private val paymentsClient = Wallet.getPaymentsClient(
        activity,
        Wallet.WalletOptions.Builder().setEnvironment(config.environment.value).build()
    )
    private var isReady = false

    init {
        val request = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod()))
        paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(request.toString())).addOnCompleteListener { task ->
            isReady = task.isSuccessful && task.result == true
            readyCallback.onReady(isReady)
        }
    }

    @JvmOverloads
    fun present(currencyCode: String, amount: Long = 0L, transactionId: String? = null) {
        check(isReady) { "present() may only be called when Google Pay is available on this device." }
        // totalPrice always moves the amount two places, so 1999 gives 19.99 in any currency,
        // whereas Stripe formats it with the currency's own number of decimals.
        val request = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod()))
            .put(
                "transactionInfo",
                JSONObject()
                    .put("currencyCode", currencyCode.uppercase())
                    .put("countryCode", config.merchantCountryCode)
                    .put("totalPriceStatus", "FINAL")
                    .put("totalPrice", amount.toBigDecimal().movePointLeft(2).toPlainString())
                    .putOpt("transactionId", transactionId)
            )
            .put("merchantInfo", JSONObject().put("merchantName", config.merchantName))
        // The payment data is taken straight from the task with no Google Pay sheet, whereas
        // Stripe's launcher has the wallet show it and reads the activity result.
        paymentsClient.loadPaymentData(PaymentDataRequest.fromJson(request.toString())).addOnCompleteListener { task ->
            val error = task.exception
            when {
                task.isSuccessful -> createPaymentMethod(task.result.toJson())
                error is ApiException && error.statusCode == CommonStatusCodes.CANCELED ->
                    resultCallback.onResult(Result.Canceled)
                else -> resultCallback.onResult(
                    Result.Failed(error ?: IllegalStateException("Google Pay failed"), errorCode(error))
                )
            }
        }
    }

    private fun createPaymentMethod(paymentDataJson: String) {
        try {
            val params = PaymentMethodCreateParams.createFromGooglePay(JSONObject(paymentDataJson))
            Stripe(activity, PaymentConfiguration.getInstance(activity).publishableKey)
                .createPaymentMethod(params, callback = object : ApiResultCallback<PaymentMethod> {
                    override fun onSuccess(result: PaymentMethod) {
                        resultCallback.onResult(Result.Completed(result))
                    }

                    override fun onError(e: Exception) {
                        resultCallback.onResult(Result.Failed(e, errorCode(e)))
                    }
                })
        } catch (e: JSONException) {
            resultCallback.onResult(Result.Failed(e, INTERNAL_ERROR))
        }
    }

    private fun cardPaymentMethod(): JSONObject = JSONObject()
        .put("type", "CARD")
        .put(
            "parameters",
            JSONObject()
                .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA"))
        )
        .put("tokenizationSpecification", GooglePayJsonFactory(activity).createTokenizationSpecification())

    private fun errorCode(error: Exception?): Int = when {
        error is APIConnectionException -> NETWORK_ERROR
        error is ApiException && error.statusCode == CommonStatusCodes.NETWORK_ERROR -> NETWORK_ERROR
        else -> INTERNAL_ERROR
    }

    data class Config(
        val environment: GooglePayEnvironment,
        val merchantCountryCode: String,
        val merchantName: String
    )

    fun interface ReadyCallback {
        fun onReady(isReady: Boolean)
    }

    fun interface ResultCallback {
        fun onResult(result: Result)
    }

    sealed class Result {
        data class Completed(val paymentMethod: PaymentMethod) : Result()

        data object Canceled : Result()

        data class Failed(val error: Throwable, val errorCode: Int) : Result()
    }

    companion object {
        const val INTERNAL_ERROR = 1
        const val NETWORK_ERROR = 3
    }
}

enum class GooglePayEnvironment(val value: Int) {
    Production(WalletConstants.ENVIRONMENT_PRODUCTION),
    Test(WalletConstants.ENVIRONMENT_TEST)
}
