/*
 * Bridges a React Native JavaScript layer to the Braintree Android SDK for Google Pay, card
 * tokenization, device data collection and 3D Secure checks. setDefaultPublishableKey must run
 * first: it stores the key and builds the Google Pay client and data collector, and begin,
 * createCard and getDeviceData reject while these are missing. Each bridge method takes a Promise
 * and settles it from an SDK callback, turning results into maps of strings. The Google Pay and 3D
 * Secure clients, launchers and pending promises live in the companion object, so every instance
 * of the module shares them. startThreeDS builds its own client from a token passed with each call
 * instead of the stored key.
 */
package com.mellador.payment

import android.content.Intent
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.braintreepayments.api.card.Card
import com.braintreepayments.api.card.CardClient
import com.braintreepayments.api.card.CardResult
import com.braintreepayments.api.card.CardTokenizeCallback
import com.braintreepayments.api.core.UserCanceledException
import com.braintreepayments.api.datacollector.DataCollector
import com.braintreepayments.api.datacollector.DataCollectorCallback
import com.braintreepayments.api.datacollector.DataCollectorRequest
import com.braintreepayments.api.datacollector.DataCollectorResult
import com.braintreepayments.api.googlepay.GooglePayClient
import com.braintreepayments.api.googlepay.GooglePayLauncher
import com.braintreepayments.api.googlepay.GooglePayPaymentAuthRequest
import com.braintreepayments.api.googlepay.GooglePayPaymentAuthRequestCallback
import com.braintreepayments.api.googlepay.GooglePayRequest
import com.braintreepayments.api.googlepay.GooglePayTotalPriceStatus
import com.braintreepayments.api.threedsecure.ThreeDSecureClient
import com.braintreepayments.api.threedsecure.ThreeDSecureLauncher
import com.braintreepayments.api.threedsecure.ThreeDSecurePaymentAuthRequest
import com.braintreepayments.api.threedsecure.ThreeDSecurePaymentAuthRequestCallback
import com.braintreepayments.api.threedsecure.ThreeDSecureRequest

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mellador.activity.MainActivity
import com.mellador.specs.NativeBraintreeManagerSpec

import java.util.concurrent.TimeoutException

import org.json.JSONArray

@ReactModule(name = BraintreeManagerModule.NAME)
class BraintreeManagerModule(reactContext: ReactApplicationContext) :
  NativeBraintreeManagerSpec(reactContext) {

  /**
   * Set only by setDefaultPublishableKey. createCard rejects while it is null and otherwise builds
   * a fresh CardClient from it on each call.
   */
  private var braintreeKey: String? = null
  /**
   * Built from the same key in setDefaultPublishableKey and read only by getDeviceData.
   */
  private var dataCollectionClient: DataCollector? = null

  /**
   * Companion members are static, so a client, launcher or promise stored here by one module
   * instance is seen by all of them.
   */
  companion object {
    @JvmStatic
    var googlePayClient: GooglePayClient? = null

    @JvmStatic
    var googlePayLauncher: GooglePayLauncher? = null

    @JvmStatic
    var threeDSecureClient: ThreeDSecureClient? = null

    @JvmStatic
    var threeDSLauncher: ThreeDSecureLauncher? = null

    /**
     * begin assigns this before any check, so each call replaces the previous pending Google Pay
     * promise. The shown code never settles it.
     */
    @JvmStatic
    var googlePayPromise: Promise? = null

    /**
     * Replaced on each startThreeDS call. The 3D Secure callback settles whatever promise is
     * stored here when it runs, not the promise captured by that call.
     */
    @JvmStatic
    var threeDSPromise: Promise? = null

    const val NAME = "BraintreeManager"

    /**
     * These names are lowercase here. begin uppercases each one, so "visa" is sent as "VISA".
     */
    private val defaultSupportNetworks = arrayOf(
      "visa", "mastercard", "amex", "discover"
    )

    private val defaultAllowedAuthMethods = arrayOf(
      "PAN_ONLY", "CRYPTOGRAM_3DS"
    )
    const val defaultCountryCode = "US"
    const val defaultCurrencyCode = "USD"
    const val defaultMerchantName = "Wonder"
    const val defaultType = "CARD"
  }

  private fun dispatchActivityResultsToFragments(requestCode: Int, resultCode: Int, data: Intent?) {
    val activity = reactApplicationContext.currentActivity
    if (activity is FragmentActivity) {
      Log.d("BraintreeGooglePay", "Dispatching activity result to fragments: $requestCode")

    }
  }

  @ReactMethod
  override fun begin(merchantId: String, paymentRequest: ReadableMap, promise: Promise) {
    // Rejects with NO_ACTIVITY unless the current activity is MainActivity, before any Google Pay
    // setup or client check.
    val activity = reactApplicationContext.currentActivity
    if (activity !is MainActivity) {
      promise.reject("NO_ACTIVITY", "Current activity is not MainActivity")
      return
    }
    googlePayPromise = promise
    // A null price becomes "0". Only the price comes from the caller. Currency, country,
    // environment and the final total status are fixed.
    val totalPrice = paymentRequest.getString("totalPrice") ?: "0"
    val request = GooglePayRequest(
      defaultCurrencyCode,
      totalPrice,
      GooglePayTotalPriceStatus.TOTAL_PRICE_STATUS_FINAL
    )
    request.environment = "PRODUCTION"
    val allowedAuthMethods = JSONArray()
    defaultAllowedAuthMethods.forEach { allowedAuthMethods.put(it) }
    val allowedCardNetworks = JSONArray()
    defaultSupportNetworks.forEach { allowedCardNetworks.put(it.uppercase()) }
    request.o("allowedAuthMethods", allowedAuthMethods)
    request.o("allowedCardNetworks", allowedCardNetworks)

    request.countryCode = defaultCountryCode

    request.totalPriceLabel = "Total"
    request.merchantName = defaultMerchantName

    // Stays null until setDefaultPublishableKey runs. If it is null, the promise is rejected.
    if (googlePayClient == null) {
      promise.reject("GOOGLE_PAY_FAILED", "Braintree Client initialization failed")
      return
    }
    googlePayClient?.createPaymentAuthRequest(
      request,
      object : GooglePayPaymentAuthRequestCallback {
        override fun onGooglePayPaymentAuthRequest(googlePayPaymentAuthRequest: GooglePayPaymentAuthRequest) {
          when (googlePayPaymentAuthRequest) {
            is GooglePayPaymentAuthRequest.ReadyToLaunch -> {
              // ReadyToLaunch only hands the request to the shared launcher. The promise is not
              // settled on this path.
              googlePayLauncher?.launch(googlePayPaymentAuthRequest)
            }
            is GooglePayPaymentAuthRequest.Failure -> {
              promise.reject(
                "GOOGLE_PAY_FAILED",
                googlePayPaymentAuthRequest.error.localizedMessage,
                googlePayPaymentAuthRequest.error
              )
            }
          }
        }
      }
    )
  }

  @ReactMethod
  override fun createCard(
    cardNumber: String,
    cvc: String,
    expiration_year: String,
    expiration_month: String,
    billingZipCode: String,
    promise: Promise
  ) {
    if(braintreeKey == null){
      promise.reject("Create Card Failed", "Braintree Client initialization failed")
      return
    }
    // The null check above returned early, so the key is non-null here. A new CardClient is made
    // for every call.
    val cardClient = CardClient(reactApplicationContext, this.braintreeKey!!)
    val cardParams = Card()
    cardParams.number = cardNumber
    cardParams.expirationMonth = expiration_month
    cardParams.expirationYear = expiration_year
    cardParams.cvv = cvc
    cardParams.postalCode = billingZipCode

    cardClient.tokenize(cardParams, object : CardTokenizeCallback {
      override fun onCardResult(cardResult: CardResult) {
        when (cardResult) {
          is CardResult.Success -> {
            val successMap = Arguments.createMap()
            // On success, resolves {paymentMethodId: nonce string, brand: card type}. A failure
            // rejects with the SDK error attached as the cause.
            successMap.putString("paymentMethodId", cardResult.nonce.string)
            successMap.putString("brand", cardResult.nonce.cardType)
            promise.resolve(successMap)
          }
          is CardResult.Failure -> {
            promise.reject("Create Card Failed", cardResult.error.message, cardResult.error)
          }
          else -> {
            promise.reject("Create Card Failed", "Unknown error")
          }
        }
      }
    })
  }

  @ReactMethod
  override fun getDeviceData(promise: Promise) {
    val dataCollectorRequest = DataCollectorRequest(
      true
    )
    // If setDefaultPublishableKey has not run, this client is null and the promise is rejected.
    if (dataCollectionClient == null) {
      promise.reject("Get Device Data Failed", "Braintree Client initialization failed")
      return
    }
    dataCollectionClient?.collectDeviceData(reactApplicationContext, dataCollectorRequest, object: DataCollectorCallback {
      override fun onDataCollectorResult(dataCollectorResult: DataCollectorResult) {
        when (dataCollectorResult) {
          is DataCollectorResult.Success -> {
            // Resolves with the SDK's device data value unchanged. A failure rejects with code
            // "Get Device Data Failed" and the SDK error.
            promise.resolve(dataCollectorResult.deviceData)
          }
          is DataCollectorResult.Failure -> {
            promise.reject("Get Device Data Failed", dataCollectorResult.error.localizedMessage, dataCollectorResult.error)
          }
        }
      }
    })
  }

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  override fun openPaymentSetup(promise: Promise) {
    // Always resolves false without checking anything.
    promise.resolve(false)
  }

  @ReactMethod
  override fun setDefaultPublishableKey(key: String) {
    // Logs at most the first ten characters. A six-character key is logged whole, and a
    // 40-character key appears as its first ten followed by "...".
    Log.d("BraintreeGooglePay", "setDefaultPublishableKey called with key: ${key.substring(0, minOf(10, key.length))}...")
    this.braintreeKey = key
    // Each call replaces the earlier clients, so a new key rebinds both Google Pay and device data
    // collection. No 3D Secure client is created here.
    googlePayClient = GooglePayClient(reactApplicationContext, key)
    this.dataCollectionClient = DataCollector(reactApplicationContext, key)
    Log.d("BraintreeGooglePay", "GooglePayClient and DataCollector initialized successfully")
  }

  @ReactMethod
  override fun startThreeDS(params: ReadableMap, promise: Promise) {
    // Each parameter is null when its key is absent from the map.
    val token = if (params.hasKey("token")) params.getString("token") else null
    val nonce = if (params.hasKey("nonce")) params.getString("nonce") else null
    val amount = if (params.hasKey("amount")) params.getString("amount") else null
    threeDSPromise = promise
    // Missing input resolves rather than rejects. For example, params with token and nonce but no
    // amount give {status: FAILED, errorMessage: "Missing required parameter(s)..."}.
    if (token == null || nonce == null || amount == null) {
      val errorMap = Arguments.createMap()
      errorMap.putString("status", "FAILED")
      errorMap.putString("errorMessage", "Missing required parameter(s): token, nonce, or amount")
      threeDSPromise?.resolve(errorMap)
      return
    }
    // Built from the per-call token, not the stored key, and replaces the shared client on every
    // call.
    threeDSecureClient = ThreeDSecureClient(reactApplicationContext, token)
    val threeDSecureRequest = ThreeDSecureRequest()
    threeDSecureRequest.amount = amount
    threeDSecureRequest.nonce = nonce

    threeDSecureClient?.createPaymentAuthRequest(reactApplicationContext, threeDSecureRequest, object : ThreeDSecurePaymentAuthRequestCallback {
      override fun onThreeDSecurePaymentAuthRequest(paymentAuthRequest: ThreeDSecurePaymentAuthRequest) {
        // resultMap is filled and resolved only in the LaunchNotRequired and Failure branches.
        // ReadyToLaunch passes the request to the launcher and leaves the promise pending here.
        val resultMap = Arguments.createMap()
        when (paymentAuthRequest) {
          is ThreeDSecurePaymentAuthRequest.ReadyToLaunch -> {
            threeDSLauncher?.launch(paymentAuthRequest)
          }
          is ThreeDSecurePaymentAuthRequest.LaunchNotRequired -> {
            val payload = paymentAuthRequest.nonce
            val liabilityShift = payload.threeDSecureInfo
            val shiftPossible = liabilityShift.liabilityShiftPossible
            val atemptedAuthentication = liabilityShift.liabilityShifted
            // SUCCESS needs both flags to be true. For example, shifted true with possible false
            // resolves THREE_DS_SHIFT_NOT_POSSIBLE. The returned nonce is the caller's input
            // nonce, not the payload's nonce.
            if(atemptedAuthentication && shiftPossible){
              resultMap.putString("status", "SUCCESS")
              resultMap.putString("nonce", nonce)
              threeDSPromise?.resolve(resultMap)
            } else {
              resultMap.putString("status", "THREE_DS_SHIFT_NOT_POSSIBLE")
              resultMap.putString("errorMessage", "3D Secure authentication was attempted but liability shift is not possible.")
              threeDSPromise?.resolve(resultMap)
            }
          }
          is ThreeDSecurePaymentAuthRequest.Failure -> {
            val throwable = paymentAuthRequest.error
            // Every failure resolves with a status and never rejects. UserCanceledException maps to CANCELED, a
            // timeout to TIMEOUT, and anything else to FAILED.
            val status = when (throwable) {
              is UserCanceledException -> "CANCELED"
              is TimeoutException -> "TIMEOUT"
              else -> "FAILED"
            }
            resultMap.putString("status", status)
            // The SDK error's localized message is passed through as errorMessage, and the SDK may
            // leave it null.
            resultMap.putString("errorMessage", throwable.localizedMessage)
            threeDSPromise?.resolve(resultMap)
          }
        }
      }
    })
  }

}
