/*
 * Settles the shared StripePayModule.googlePayPromise once Stripe finishes creating a
 * PaymentMethod from Google Pay data. Success resolves it with the payment method id and clears
 * the field, and failure rejects it. With no pending promise, both paths only log.
 */
package com.mellador.payment

import com.stripe.android.ApiResultCallback

import android.util.Log

import com.stripe.android.model.PaymentMethod

class GooglePayResultCallback : ApiResultCallback<PaymentMethod> {
    override fun onSuccess(result: PaymentMethod) {
        // 处理支付成功
        onPaymentMethodCreated(result)
    }

    fun onPaymentMethodCreated(paymentMethod: PaymentMethod) {
        // 处理创建 PaymentMethod 成功
        Log.d("StripeReactNative", "onSuccess: ${paymentMethod.id}")
        // The promise is read from the companion field rather than passed in, so a result is only
        // delivered if begin() stored a promise beforehand.
        StripePayModule.googlePayPromise?.let { promise ->
            promise.resolve(paymentMethod.id)
            StripePayModule.googlePayPromise = null
        }?: run {
            Log.d("StripeReactNative", "googlePayPromise is null")
        }
    }

    override fun onError(e: Exception) {
        // 处理支付失败
        Log.d("StripeReactNative", "onError" + e.localizedMessage)
        StripePayModule.googlePayPromise?.reject("GOOGLE_PAY_FAILED", e.message ?: "Unknown error", e)
            ?: run{
                Log.d("StripeReactNative", "googlePayPromise is null")
            }
    }
}
