/*
 * Tells JavaScript, through a promise, whether the device can pay with Google Pay: it resolves 1
 * when it can and -1 otherwise. checkPay first requires Google Play services. It then turns the
 * passed auth methods and card networks into an IsReadyToPay JSON request and builds a payments
 * client bound to the current activity. The asynchronous answer goes to onCheckPayComplete, which
 * resolves the promise on that path.
 */
package com.mellador.checkPay

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.mellador.specs.NativeCheckPaySpec
import org.json.JSONArray
import org.json.JSONObject

class CheckPayModule(reactContext: ReactApplicationContext) : NativeCheckPaySpec(reactContext) {
  override fun addApplePayCard() {
    Log.d(NAME, "addApplePayCard called on Android - no implementation needed")
  }

override fun checkPay(
  supportedNetworks: ReadableArray,
  allowedAuthMethods: ReadableArray?,
  env: String?,
  promise: Promise
) {
  val googleApiAvailability = GoogleApiAvailability.getInstance()
  val connectionResult = googleApiAvailability.isGooglePlayServicesAvailable(reactApplicationContext)

  if (connectionResult == ConnectionResult.SUCCESS) {
    // convert auth methods and card networks from ReadableArray of strings into json arrays
    val allowedAuthMethodsJsonArray = JSONArray()
    if (allowedAuthMethods != null) {
      for (i in 0 until allowedAuthMethods.size()) {
        // A null entry becomes an empty string, so the output keeps one item per input item;
        // method names pass through with their case unchanged.
        val method = allowedAuthMethods.getString(i) ?: ""
        allowedAuthMethodsJsonArray.put(method)
      }
    }

    val allowedCardNetworksJsonArray = JSONArray()
    for (i in 0 until supportedNetworks.size()) {
      // Networks are upper-cased, so "visa" is sent as "VISA". An empty supportedNetworks gives an
      // empty allowedCardNetworks array.
      val network = supportedNetworks.getString(i)?.uppercase() ?: ""
      allowedCardNetworksJsonArray.put(network)
    }

    val paymentDataRequest = JSONObject()
      .put("allowedAuthMethods", allowedAuthMethodsJsonArray)
      .put("allowedCardNetworks", allowedCardNetworksJsonArray)

    // production environment for PROD, test environment otherwise
    val environment = if (env == "PROD") 1 else 3

    // Needs an attached activity; resolves -1 when there is none.
    val activity = currentActivity
    if (activity == null) {
      promise.resolve(-1)
      return
    }
    val paymentsClient = Wallet.getPaymentsClient(
      activity,
      Wallet.WalletOptions.Builder()
        .setEnvironment(environment)
        .build()
    )
    val request = IsReadyToPayRequest.fromJson(paymentDataRequest.toString())
    val task = paymentsClient.isReadyToPay(request)
    // The promise is resolved later from this listener, so checkPay returns before the answer is
    // known.
    task.addOnCompleteListener {
      this.onCheckPayComplete(promise, it);
    }
  } else {
    // Any Play services status other than SUCCESS resolves -1 without building a request.
    promise.resolve(-1)
  }
}

  /**
   * Resolves 1 when the task succeeds and reports the user can pay, and -1 otherwise.
   */
  private fun onCheckPayComplete(
    promise: Promise,
    task: Task<*>
  ) {
    // The && short-circuit means result is read only after success; comparing it to true makes a
    // null result count as -1.
    if (task.isSuccessful && task.result == true) {
      promise.resolve(1)
    } else {
      promise.resolve(-1)
    }
  }

  companion object {
    const val NAME = "CheckPay"
  }
}
