/*
 * Builds the payment launchers for MainActivity and parks them in the companions of
 * StripePayModule, GooglePayModule and BraintreeManagerModule. Those modules start payments with
 * them and leave a promise pending. Each result callback reads that promise from the companion and
 * returns if none is pending. Otherwise it clears the promise and then settles it, so a pending
 * promise is settled at most once. The Stripe and Braintree 3DS callbacks resolve with a status
 * map and never reject.
 */
package com.mellador.activity

import com.braintreepayments.api.core.UserCanceledException
import com.braintreepayments.api.googlepay.GooglePayLauncher
import com.braintreepayments.api.googlepay.GooglePayPaymentAuthResult
import com.braintreepayments.api.googlepay.GooglePayResult
import com.braintreepayments.api.threedsecure.ThreeDSecureLauncher
import com.braintreepayments.api.threedsecure.ThreeDSecurePaymentAuthResult
import com.facebook.react.bridge.Arguments
import com.mellador.payment.BraintreeManagerModule
import com.mellador.payment.GooglePayModule
import com.mellador.payment.StripePayModule
import com.stripe.android.googlepaylauncher.GooglePayEnvironment
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher
import com.stripe.android.payments.paymentlauncher.PaymentResult
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import java.util.concurrent.TimeoutException

/**
 * Creates the launchers that the payment modules' companions expect. Their callbacks settle the
 * promise the module left pending, and clear it so a later result cannot settle it twice.
 */
internal fun MainActivity.createPaymentLaunchers() {
    // One Stripe Google Pay launcher in the production environment serves both GooglePayModule and
    // StripePayModule. Its country code and merchant name come from StripePayModule's companion.
    val googlePayLauncher = GooglePayPaymentMethodLauncher(
        this,
        GooglePayPaymentMethodLauncher.Config(
            GooglePayEnvironment.Production,
            StripePayModule.defaultCountryCode,
            StripePayModule.defaultMerchantName
        ),
        { isReady ->
            GooglePayModule.isGooglePayReady = isReady
            // Readiness is copied to both modules because they share this launcher.
            StripePayModule.isGooglePayReady = isReady
        },
        ::onGooglePayResult
    )
    GooglePayModule.googlePayLauncher = googlePayLauncher
    StripePayModule.googlePayLauncher = googlePayLauncher
    StripePayModule.threeDSLauncher = PaymentLauncher.create(::onStripeThreeDSResult)
    BraintreeManagerModule.googlePayLauncher = GooglePayLauncher(this, ::onBraintreeGooglePayResult)
    BraintreeManagerModule.threeDSLauncher = ThreeDSecureLauncher(this, ::onBraintreeThreeDSResult)
}

/**
 * Completed resolves with the Stripe payment method id. A cancel rejects with USER_CANCELED, and a
 * failure rejects with GOOGLE_PAY_FAILED, using "Unknown error" when the error has no message.
 */
private fun onGooglePayResult(result: GooglePayPaymentMethodLauncher.Result) {
    val promise = GooglePayModule.googlePayPromise ?: return
    GooglePayModule.googlePayPromise = null
    when (result) {
        is GooglePayPaymentMethodLauncher.Result.Completed -> promise.resolve(result.paymentMethod.id)
        is GooglePayPaymentMethodLauncher.Result.Canceled -> promise.reject("USER_CANCELED", "User canceled payment")
        is GooglePayPaymentMethodLauncher.Result.Failed ->
            promise.reject("GOOGLE_PAY_FAILED", result.error.message ?: "Unknown error", result.error)
    }
}

private fun onStripeThreeDSResult(result: PaymentResult) {
    val promise = StripePayModule.threeDSPromise ?: return
    StripePayModule.threeDSPromise = null
    val resultMap = Arguments.createMap()
    when (result) {
        is PaymentResult.Completed -> resultMap.putString("status", "SUCCESS")
        is PaymentResult.Canceled -> resultMap.putString("status", "CANCELED")
        is PaymentResult.Failed -> {
            resultMap.putString("status", "FAILED")
            resultMap.putString("errorMessage", result.throwable.localizedMessage)
        }
    }
    promise.resolve(resultMap)
}

private fun onBraintreeGooglePayResult(authResult: GooglePayPaymentAuthResult) {
    val promise = BraintreeManagerModule.googlePayPromise ?: return
    // Both a pending promise and a client are needed. The auth result goes to the client's
    // tokenize, whose callback settles the promise later.
    val client = BraintreeManagerModule.googlePayClient ?: return
    // The promise is cleared before tokenize starts, so only the callback holds it.
    BraintreeManagerModule.googlePayPromise = null
    client.tokenize(authResult) { result ->
        when (result) {
            is GooglePayResult.Success -> promise.resolve(result.nonce)
            is GooglePayResult.Cancel -> promise.reject("USER_CANCELED", "User canceled payment")
            is GooglePayResult.Failure ->
                promise.reject("GOOGLE_PAY_FAILED", result.error.localizedMessage, result.error)
        }
    }
}

/** Gives the same statuses as BraintreeManagerModule.startThreeDS does for a lookup. */
private fun onBraintreeThreeDSResult(authResult: ThreeDSecurePaymentAuthResult) {
    val promise = BraintreeManagerModule.threeDSPromise ?: return
    BraintreeManagerModule.threeDSPromise = null
    val resultMap = Arguments.createMap()
    val error = authResult.error
    if (error == null) {
        // Without an error, the map is {status: SUCCESS, nonce}.
        resultMap.putString("status", "SUCCESS")
        resultMap.putString("nonce", authResult.nonce)
    } else {
        // The error's type picks the status: UserCanceledException gives CANCELED,
        // TimeoutException gives TIMEOUT and any other error gives FAILED. In all three cases
        // errorMessage holds the localized message.
        val status = when (error) {
            is UserCanceledException -> "CANCELED"
            is TimeoutException -> "TIMEOUT"
            else -> "FAILED"
        }
        resultMap.putString("status", status)
        resultMap.putString("errorMessage", error.localizedMessage)
    }
    promise.resolve(resultMap)
}
