/*
 * Connects a React Native call to Google Pay payments handled through Stripe. begin reads the JS
 * request and checks it, converts the total price into minor units and asks the shared launcher to
 * show the payment sheet. It rejects the promise early in four cases: the wrong activity, a
 * launcher never assigned, a readiness flag still false, or an amount that is not positive. The
 * launcher, the pending promise and the flag live in the companion object, so other code must
 * assign them before begin can go ahead. handleGooglePayActivityResult turns a returned
 * PaymentData intent into a Stripe payment method and reports the outcome to JS through device
 * events.
 */
package com.mellador.payment

import com.google.android.gms.wallet.PaymentData

import android.content.Intent
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.stripe.android.ApiResultCallback
import com.stripe.android.GooglePayConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.mellador.activity.MainActivity
import com.mellador.specs.NativeGooglePayManagerSpec

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GooglePayModule(reactContext: ReactApplicationContext) :  NativeGooglePayManagerSpec(reactContext) {
    override fun getName() = NAME

    /**
     * Emits a map payload to every JS listener registered under eventName; used for the error
     * status events.
     */
    private fun sendEvent(reactContext: ReactContext, eventName: String, params: WritableMap) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }

    /**
     * Same as sendEvent but with a plain, possibly null string payload; used to deliver the
     * created payment method id.
     */
    private fun sendStringEvent(reactContext: ReactContext, eventName: String, data: String?) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, data)
    }

    /**
     * Checks run in order and each one returns after rejecting. On success the promise is left
     * pending and present() is called, so no value is resolved from this method.
     */
    override fun begin(merchantId: String, paymentRequest: ReadableMap, env: String, promise: Promise) {

        Log.d("GooglePay123", "begin")

        // Store promise for later use
        googlePayPromise = promise

        // The promise has already been stored above, so it stays in googlePayPromise even when
        // this rejection happens.
        if (currentActivity !is MainActivity) {
            promise.reject("NO_ACTIVITY", "Current activity is not MainActivity")
            return
        }

        try {
            // 处理 allowedAuthMethods - 直接使用字符串数组
            val allowedAuthMethods = JSONArray()
            // If the array is missing, the let block is skipped and an empty JSON array is sent.
            val authMethodsArray = paymentRequest.getArray("allowedAuthMethods")
            authMethodsArray?.let { array ->
                for (i in 0 until array.size()) {
                    allowedAuthMethods.put(array.getString(i))
                }
            }

            val supportedNetworks = JSONArray()
            val networksArray = paymentRequest.getArray("supportedNetworks")
            networksArray?.let { array ->
                for (i in 0 until array.size()) {
                    // Network names are uppercased, so a JS value "visa" becomes "VISA"; null
                    // entries are put as JSON null.
                    supportedNetworks.put(array.getString(i)?.uppercase())
                }
            }

            // parameters
            val params = JSONObject().apply {
                put("allowedAuthMethods", allowedAuthMethods)
                put("allowedCardNetworks", supportedNetworks)
            }

            // Stripe tokenization specification
            val googlePayConfig = GooglePayConfig(currentActivity!!.baseContext)
            // The tokenization specification comes from Stripe's config, so the Google Pay token
            // is produced in a form Stripe can accept.
            val tokenizationSpec = googlePayConfig.tokenizationSpecification

            // cardPaymentMethod
            val cardPaymentMethod = JSONObject().apply {
                put("type", paymentRequest.getString("type"))
                put("parameters", params)
                put("tokenizationSpecification", tokenizationSpec)
            }

            // merchantInfo
            val merchantInfo = JSONObject().apply {
                put("merchantId", merchantId)
            }

            // transactionInfo
            val transactionInfo = JSONObject().apply {
                put("currencyCode", paymentRequest.getString("currencyCode"))
                put("countryCode", paymentRequest.getString("countryCode"))
                put("totalPriceStatus", paymentRequest.getString("totalPriceStatus"))
                put("totalPrice", paymentRequest.getString("totalPrice"))


                put("totalPriceLabel", paymentRequest.getString("totalPriceLabel"))
                val displayItems = JSONArray()
                // lineItems is optional; with no array, displayItems is sent empty, and null map
                // entries inside the array are skipped.
                paymentRequest.getArray("lineItems")?.let { lineItemsArray ->
                    for (i in 0 until lineItemsArray.size()) {
                        lineItemsArray.getMap(i)?.let { lineItem ->
                            val item = JSONObject().apply {
                                put("label", lineItem.getString("label"))
                                put("type", lineItem.getString("type"))
                                put("price", lineItem.getString("price"))
                            }
                            displayItems.put(item)
                        }
                    }
                }
                put("displayItems", displayItems)
            }

            // allowedPaymentMethods
            val allowedPaymentMethods = JSONArray().apply {
                put(cardPaymentMethod)
            }
            // paymentDataRequest
            val paymentDataRequest = JSONObject().apply {
                put("apiVersion", 2)
                put("apiVersionMinor", 0)
                put("allowedPaymentMethods", allowedPaymentMethods)
                put("transactionInfo", transactionInfo)
                put("merchantInfo", merchantInfo)

            }


            // Extract values from request
            val currencyCode = paymentRequest.getString("currencyCode") ?: "USD"
            val totalPriceStr = paymentRequest.getString("totalPrice") ?: "0"
            // Converts a decimal string to minor units, for example "12.34" gives 1234 and
            // "12.345" gives round(1234.5) = 1235. A string like "abc" gives 0L, which the amount
            // check below then rejects.
            val amount = try {
                Math.round(totalPriceStr.toDouble() * 100)
            } catch (e: NumberFormatException) {
                Log.e("GooglePay123", "Failed to parse totalPrice: $totalPriceStr", e)
                0L
            }

            Log.d("GooglePay123", "currencyCode: $currencyCode")
            Log.d("GooglePay123", "amount: $amount (from totalPrice: $totalPriceStr)")

            Log.d("GooglePay123", "About to call present()")


            // ================= 关键检查 =================

            // 1. 检查 launcher 是否已初始化
            try {
                // Reading a lateinit property that was never assigned throws
                // UninitializedPropertyAccessException, so this read alone acts as the check.
                val launcher = googlePayLauncher
                // 如果 launcher 是 lateinit，访问它才会触发初始化错误
            } catch (e: UninitializedPropertyAccessException) {
                Log.e("GooglePay123", "googlePayLauncher is not initialized!")
                promise.reject("LAUNCHER_NOT_READY", "Google Pay launcher is not initialized")
                return
            }

            // 2. 检查 Google Pay 是否真正就绪
            if (!isGooglePayReady) {
                Log.e("GooglePay123", "Google Pay is not ready yet!")
                promise.reject(
                    "GOOGLE_PAY_NOT_READY",
                    "Google Pay is not available. Please check:\n" +
                            "1. Google Pay app is installed\n" +
                            "2. Payment method is added to Google account\n" +
                            "3. Using real device (not emulator)\n" +
                            "4. Correct environment (Test/Production)"
                )
                return
            }

            // 3. 验证 amount 是否有效
            if (amount <= 0) {
                Log.e("GooglePay123", "Invalid amount: $amount")
                promise.reject("INVALID_AMOUNT", "Amount must be greater than 0")
                return
            }

            Log.d("GooglePay123", "All checks passed, calling present() now")

            // present() only opens the Google Pay sheet. The payment result is delivered later
            // through the launcher, not by this call.
            googlePayLauncher.present(
                currencyCode = currencyCode,
                amount = amount
            )


        } catch (e: Exception) {
            // Any exception thrown while the JSON is built or the request is read ends up here as
            // one generic rejection.
            promise.reject("UNKNOWN_ERROR", "Unknown error occurred", e)
        }
    }


    fun handleGooglePayActivityResult(data: Intent) {
        // When the intent carries no PaymentData, the method returns and no event reaches JS.
        val result = PaymentData.getFromIntent(data) ?: return

        try {
            val json = JSONObject(result.toJson())
            // Converts the Google Pay JSON into Stripe create params; parsing errors raise the
            // JSONException that is handled below.
            val paymentInformation = PaymentMethodCreateParams.createFromGooglePay(json)
            // A new Stripe client is built on each call, using the publishable key from the global
            // PaymentConfiguration, which must already be initialized.
            val stripe = Stripe(
                reactApplicationContext,
                PaymentConfiguration.getInstance(reactApplicationContext).publishableKey
            )

            stripe.createPaymentMethod(paymentInformation,
                callback = object : ApiResultCallback<PaymentMethod> {
                    override fun onSuccess(paymentMethod: PaymentMethod) {
                        // On success only the payment method id string is sent, not a status map.
                        sendStringEvent(
                            reactApplicationContext,
                            "GooglePay.didCreatePaymentMethod",
                            paymentMethod.id //注意这里返回的是 paymentMethod.id
                        )

                    }

                    override fun onError(exception: java.lang.Exception) {
                        // The error payload uses the same keys as the JSON failure branch below,
                        // so JS can handle both through one listener.
                        val statusBody = Arguments.createMap().apply {
                            putString("status", "Error")
                            putString("errorCode", exception.javaClass.simpleName)
                            putString("errorMessage", exception.localizedMessage)
                        }
                        sendEvent(
                            reactApplicationContext,
                            "GooglePay.didCompleteWithStatus",
                            statusBody
                        )
                    }
                }
            )

        } catch (e: JSONException) {
            // Handle JSON parsing error
            val statusBody = Arguments.createMap().apply {
                // A parsing failure gets the fixed errorCode "JSONException" instead of the
                // exception class name used in onError.
                putString("status", "Error")
                putString("errorCode", "JSONException")
                putString("errorMessage", e.localizedMessage)
            }
            sendEvent(
                reactApplicationContext,
                "GooglePay.didCompleteWithStatus",
                statusBody
            )
        }
    }

    companion object {
        const val NAME = "GooglePayManager"


        /**
         * Kept in the companion so the launcher can be assigned outside this module instance;
         * begin needs it before it can present.
         */
        lateinit var googlePayLauncher: GooglePayPaymentMethodLauncher
        /**
         * begin overwrites this on every call, replacing any earlier pending promise.
         */
        var googlePayPromise: Promise? = null
        /**
         * Starts as false, which makes begin reject with GOOGLE_PAY_NOT_READY until the flag is
         * changed.
         */
        var isGooglePayReady: Boolean = false
    }
}
