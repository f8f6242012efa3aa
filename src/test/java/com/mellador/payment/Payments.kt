package com.mellador.payment

import com.braintreepayments.api.card.CardClient
import com.braintreepayments.api.googlepay.GooglePayClient
import com.braintreepayments.api.threedsecure.ThreeDSecureClient
import com.braintreepayments.api.threedsecure.ThreeDSecureLauncher
import com.facebook.react.bridge.PromiseImpl
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.stripe.android.Stripe
import com.stripe.android.payments.paymentlauncher.PaymentLauncher

/** The code a promise was rejected with; fails if it resolved or did not settle. */
fun PromiseImpl?.awaitCode(): String? {
    check(this != null && await(5000)) { "promise did not settle" }
    check(isRejected) { "promise resolved: $value" }
    return code
}

/** What Google Pay answers when the user closes its sheet. */
fun googlePayCanceled() = Tasks.forException<PaymentData>(ApiException(Status(CommonStatusCodes.CANCELED)))

/** Google Pay payment data whose tokenization data holds this gateway token. */
fun googlePayData(token: String): PaymentData = PaymentData.fromJson(
    org.json.JSONObject().put(
        "paymentMethodData",
        org.json.JSONObject().put("tokenizationData", org.json.JSONObject().put("token", token))
    ).toString()
)

/** Puts every payment service back to answering as it does offline. */
fun resetPaymentServices() {
    PaymentsClient.readyToPayAnswer = null
    PaymentsClient.paymentDataAnswer = null
    Stripe.paymentMethodAnswer = null
    PaymentLauncher.nextActionAnswer = null
    CardClient.answer = null
    GooglePayClient.answer = null
    ThreeDSecureClient.answer = null
    ThreeDSecureLauncher.challengeAnswer = null
}
