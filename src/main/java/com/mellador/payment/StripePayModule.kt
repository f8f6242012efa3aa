/*
 * Exposes Google Pay, card creation and 3-D Secure handling to React Native under the module name
 * StripeManager. begin() builds a Google Pay PaymentDataRequest JSON, parks the caller's promise
 * in the companion googlePayPromise and launches loadPaymentData with
 * LOAD_PAYMENT_DATA_REQUEST_CODE. The listener registered in init routes that result to
 * handleGooglePayActivityResult, which asks Stripe for a PaymentMethod and lets
 * GooglePayResultCallback settle the same promise. checkPay asks the Wallet client whether paying
 * is possible, createCard builds card params for CardCreateCallback, and startThreeDS hands a
 * client secret to the shared threeDSLauncher. Because promises live in companion fields, only one
 * Google Pay request is tracked at a time, and a new begin() replaces the stored promise.
 */
package com.mellador.payment

import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.stripe.android.GooglePayJsonFactory
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher
import com.stripe.android.model.Address
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import com.mellador.activity.MainActivity
import com.mellador.specs.NativeStripeManagerSpec

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@ReactModule(name = StripePayModule.NAME)
class StripePayModule(reactContext: ReactApplicationContext) : NativeStripeManagerSpec(reactContext) {

    companion object {
        const val NAME = "StripeManager"
        /**
         * The same request code is passed to AutoResolveHelper.resolveTask in begin() and checked
         * in onActivityResult; both must match for the result to reach
         * handleGooglePayActivityResult.
         */
        const val LOAD_PAYMENT_DATA_REQUEST_CODE = 414243
        /**
         * Stored in lowercase; both begin() and checkPay uppercase each entry before putting it
         * into the Google Pay JSON.
         */
        private val defaultSupportNetworks = arrayOf("visa", "mastercard", "amex", "discover")
        private val defaultAllowedAuthMethods = arrayOf(
            "PAN_ONLY",
            "CRYPTOGRAM_3DS"
        )

        // Information about the merchant requesting payment information
        const val defaultMerchantName = "Wonder"
        const val defaultType = "CARD"
        const val defaultCurrencyCode = "USD"
        const val defaultCountryCode = "US"
        @JvmStatic
        var isGooglePayReady = false
        /**
         * Holds the single pending Google Pay promise, written by begin() and read or cleared by
         * the result handling here and by GooglePayResultCallback.
         */
        @JvmStatic
        var googlePayPromise: Promise? = null
        @JvmStatic
        var googlePayLauncher: GooglePayPaymentMethodLauncher? = null
        @JvmStatic
        var threeDSLauncher: PaymentLauncher? = null
        /**
         * startThreeDS stores its promise here instead of settling it; the launcher above is only
         * called through a null-safe call, so a null launcher means no call is made.
         */
        @JvmStatic
        var threeDSPromise: Promise? = null

    }

    /**
     * Receives every activity result the React context forwards; only
     * LOAD_PAYMENT_DATA_REQUEST_CODE is handled here, and other codes go to
     * dispatchActivityResultsToFragments.
     */
    private val mActivityEventListener: ActivityEventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            Log.d("StripeReactNative", "BaseActivityEventListener onActivityResult: $requestCode resultCode: $resultCode")

            if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
                Log.d("StripeReactNative", "LOAD_PAYMENT_DATA_REQUEST_CODE received")
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // On RESULT_OK with an Intent the promise stays set, because
                        // handleGooglePayActivityResult or GooglePayResultCallback settles and
                        // clears it later.
                        data?.let { intent ->
                            handleGooglePayActivityResult(intent)
                        } ?: run {
                            Log.d("StripeReactNative", "Intent data is null")
                            googlePayPromise?.reject("GOOGLE_PAY_FAILED", "Intent data is null")
                        }
                    }

                    // Cancellation rejects with USER_CANCELED and clears the field, so no later
                    // callback can touch the same promise.
                    Activity.RESULT_CANCELED -> {
                        googlePayPromise?.reject("USER_CANCELED", "User canceled payment")
                        googlePayPromise = null
                    }

                    else -> {
                        googlePayPromise?.reject("GOOGLE_PAY_FAILED", "Payment failed with result code: $resultCode")
                    }
                }
            } else {
                dispatchActivityResultsToFragments(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The listener is added at construction so that a result arriving after begin() reaches this
     * module.
     */
    init {
        reactContext.addActivityEventListener(mActivityEventListener)
    }

    private fun dispatchActivityResultsToFragments(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = reactApplicationContext.currentActivity

        if (activity is FragmentActivity) {
            Log.d("StripePayModule", "Dispatching activity result to fragments: $requestCode")
        }
    }

    @ReactMethod
    override fun addApplePayCard() {
        // iOS only method, no-op on Android
    }

    @ReactMethod
    override fun begin(merchantId: String, paymentRequest: ReadableMap, promise: Promise) {
        // Rejects with NO_ACTIVITY unless the current activity is MainActivity, before any JSON is
        // built or any promise is stored.
        val activity = reactApplicationContext.currentActivity
        if (activity !is MainActivity) {
            promise.reject("NO_ACTIVITY", "Current activity is not MainActivity")
            return
        }

        try {
            // Auth methods and networks always come from the companion defaults, so a caller
            // cannot narrow them per request.
            val allowedAuthMethods = JSONArray().apply {
                for (method in defaultAllowedAuthMethods) {
                    put(method)
                }
            }

            val allowedCardNetworks = JSONArray().apply {
                for (network in defaultSupportNetworks) {
                    put(network.uppercase())
                }
            }

            // The single CARD entry for allowedPaymentMethods; its tokenization specification
            // comes from Stripe's GooglePayJsonFactory, so the returned token can be turned into
            // Stripe params later.
            val cardPaymentMethod = JSONObject().apply {
                put("type", defaultType)
                put("parameters", JSONObject().apply {
                    put("allowedAuthMethods", allowedAuthMethods)
                    put("allowedCardNetworks", allowedCardNetworks)
                })
                put(
                    "tokenizationSpecification",
                    GooglePayJsonFactory(activity.baseContext).createTokenizationSpecification()
                )
            }

            val merchantInfo = JSONObject().apply {
                put("merchantId", merchantId)
            }

            // Currency and country are fixed to USD and US, and totalPrice is copied as the string
            // the caller sent, with no formatting or validation here.
            val transactionInfo = JSONObject().apply {
                put("currencyCode", defaultCurrencyCode)
                put("countryCode", defaultCountryCode)
                put("totalPriceStatus", "FINAL")
                put("totalPrice", paymentRequest.getString("totalPrice"))
                put("totalPriceLabel", "Total")
            }

            // 解析 lineItems
            val displayItems = JSONArray()
            // Each lineItems entry becomes a LINE_ITEM display item, e.g. {label: "Tax", amount:
            // "1.00"} becomes {label: "Tax", type: "LINE_ITEM", price: "1.00"}; a missing array
            // leaves displayItems empty.
            paymentRequest.getArray("lineItems")?.let { lineItems ->
                for (i in 0 until lineItems.size()) {
                    val item = lineItems.getMap(i)
                    val displayItem = JSONObject().apply {
                        put("label", item?.getString("label"))
                        put("type", "LINE_ITEM")
                        put("price", item?.getString("amount"))
                    }
                    displayItems.put(displayItem)
                }
            }
            // displayItems is attached only when non-empty, so a request without line items
            // carries just the total.
            if (displayItems.length() > 0) {
                transactionInfo.put("displayItems", displayItems)
            }

            // Top-level request for Google Pay API version 2.0 with merchant info, the card method
            // and the transaction info.
            val paymentDataRequestJson = JSONObject().apply {
                put("apiVersion", 2)
                put("apiVersionMinor", 0)
                put("merchantInfo", merchantInfo)
                put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
                put("transactionInfo", transactionInfo)
            }

            // Google Pay 的步骤：
            //   1. 调用 loadPaymentData() 在 tokenization 设置中向 Google Pay 请求令牌。
            //   2. 从 onActivityResult() 中获取 paymentData。
            //   3. 使用该对象接收令牌标识符。
            val walletOptions = Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build()

            // The client uses the production environment. The promise is stored before resolveTask
            // so that the later activity result and GooglePayResultCallback can find it; the
            // outcome comes back only through onActivityResult.
            val paymentsClient = Wallet.getPaymentsClient(activity, walletOptions)
            // 保存 promise 以便在 Google Pay 结果回调中使用
            googlePayPromise = promise

            // 调用 loadPaymentData() 在 tokenization 设置中向 Google Pay 请求令牌。
            AutoResolveHelper.resolveTask(
                paymentsClient.loadPaymentData(
                    PaymentDataRequest.fromJson(paymentDataRequestJson.toString())
                ),
                activity,
                LOAD_PAYMENT_DATA_REQUEST_CODE
            )
        } catch (e: JSONException) {
            // Only JSONException from building the request is caught; it rejects with
            // GOOGLE_PAY_FAILED and the exception's localized message.
            promise.reject("GOOGLE_PAY_FAILED", e.localizedMessage, e)
        }
    }

    @ReactMethod
    fun beginFeature(merchantId: String, paymentRequest: ReadableMap, promise: Promise) {
    }

    fun handleGooglePayActivityResult(data: Intent) {
        // getFromIntent gives null when the Intent carries no payment data, and that case rejects
        // and clears the pending promise.
        val paymentData = PaymentData.getFromIntent(data)
        Log.d("StripeReactNative", "handleGooglePayActivityResult: ")
        if (paymentData == null) {
            Log.d("StripeReactNative", "handleGooglePayActivityResult: null")
            googlePayPromise?.reject("GOOGLE_PAY_FAILED", "Payment data is null")
            googlePayPromise = null
        } else {
            try {
                // The Google Pay payment data is re-parsed as JSON and converted into Stripe
                // params; a parse failure lands in the JSONException branch below.
                val paymentMethodCreateParams = PaymentMethodCreateParams.createFromGooglePay(
                    JSONObject(paymentData.toJson())
                )
                // The publishable key comes from PaymentConfiguration, which has to be initialised
                // for this context before this runs.
                val stripe = Stripe(
                    reactApplicationContext,
                    PaymentConfiguration.getInstance(reactApplicationContext).publishableKey
                )
                Log.d("StripeReactNative", "createPaymentMethod: ")
                // Asynchronous; the promise is settled through the companion field by
                // GooglePayResultCallback, not here.
                stripe.createPaymentMethod(paymentMethodCreateParams, callback = GooglePayResultCallback())
            } catch (e: JSONException) {
                Log.d("StripeReactNative", "JSONException: ${e.localizedMessage}")
                googlePayPromise?.let { promise ->
                    promise.reject("GOOGLE_PAY_FAILED", e.message ?: "Unknown error", e)
                    googlePayPromise = null
                } ?: run {
                    Log.d("StripeReactNative", "googlePayPromise is null")
                }
            }
        }
    }

    /**
     * Never rejects: resolves 1 when the readiness check reports ready to pay, and -1 when Play
     * services are unavailable, no activity is current, the check fails or reports not ready, or
     * the JSON cannot be built.
     */
    @ReactMethod
    override fun checkPay(promise: Promise) {
        try {
            val isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(reactApplicationContext)
            if (isAvailable == ConnectionResult.SUCCESS) {
                val allowedAuthMethods = JSONArray()
                val allowedCardNetworks = JSONArray()

                for (method in defaultAllowedAuthMethods) {
                    allowedAuthMethods.put(method)
                }
                for (network in defaultSupportNetworks) {
                    allowedCardNetworks.put(network.uppercase())
                }

                // Built from the same default auth methods and networks that begin() puts into its
                // card entry.
                val isReadyToPayJson = JSONObject().apply {
                    put("allowedAuthMethods", allowedAuthMethods)
                    put("allowedCardNetworks", allowedCardNetworks)
                }

                val activity = reactApplicationContext.currentActivity
                if (activity == null) {
                    promise.resolve(-1)
                    return
                }

                val paymentsClient = Wallet.getPaymentsClient(
                    activity,
                    Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                        .build()
                )
                val isReadyToPayRequest = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString())

                val task = paymentsClient.isReadyToPay(isReadyToPayRequest)
                // The listener fires asynchronously; result is only read after isSuccessful is
                // true, because reading a failed Task's result throws, and comparing with true
                // also covers a null result.
                task.addOnCompleteListener(fun(
                    completedTask: Task<Boolean>
                ) {
                    if (completedTask.isSuccessful && completedTask.result == true) {
                        promise.resolve(1)
                    } else {
                        promise.resolve(-1)
                    }
                })
            } else {
                promise.resolve(-1)
            }
        } catch (e: JSONException) {
            promise.resolve(-1)
        }
    }

    @ReactMethod
    override fun completePayment(paymentRequest: ReadableMap, needDismiss: Boolean) {
        // No-op on Android
    }

    override fun createCard(
        cardNumber: String,
        cvc: String,
        expirationYear: String,
        expirationMonth: String,
        billingZipCode: String,
        promise: Promise
    ) {
        try {
            val stripe =
                Stripe(
                    reactApplicationContext,
                    PaymentConfiguration.getInstance(reactApplicationContext).publishableKey
                )

            // The expiry strings are parsed with toInt, so a value such as "2x" throws
            // NumberFormatException, which the catch below rejects as UNKNOWN_ERROR before any
            // network call.
            val cardParams = PaymentMethodCreateParams.Card.Builder()
                .setNumber(cardNumber)
                .setCvc(cvc)
                .setExpiryYear(expirationYear.toInt())
                .setExpiryMonth(expirationMonth.toInt())
                .build()

            // Only the postal code is sent as part of the billing address.
            val billingDetails = PaymentMethod.BillingDetails.Builder()
                .setAddress(
                    Address.Builder().setPostalCode(billingZipCode).build()
                )
                .build()

            val paymentMethodCreateParams =
                PaymentMethodCreateParams.create(cardParams, billingDetails)

            // Declines and network errors arrive later in CardCreateCallback.onError rather than
            // in this catch, which only covers failures while building the params.
            stripe.createPaymentMethod(
                paymentMethodCreateParams,
                callback = CardCreateCallback(
                    promise
                )
            )
        } catch (e: Exception) {
            promise.reject("UNKNOWN_ERROR", e.message, e)
            return
        }
    }

    override fun getName(): String = NAME

    @ReactMethod
    override fun openPaymentSetup(promise: Promise) {
        // No-op on Android
    }

    /**
     * Without a ComponentActivity the promise is resolved, not rejected, with a map whose status
     * is "FAILED".
     */
    override fun startThreeDS(client_secret: String, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        val componentActivity = activity as? ComponentActivity
        val writableNativeMap = Arguments.createMap()
        if (componentActivity == null) {
            writableNativeMap.putString("status", "FAILED")
            promise.resolve(writableNativeMap)
            return
        }
        // Stored in the companion field rather than settled here; this method settles the promise
        // only in the no-activity case above.
        threeDSPromise = promise
        threeDSLauncher?.handleNextActionForPaymentIntent(client_secret)
    }
}
