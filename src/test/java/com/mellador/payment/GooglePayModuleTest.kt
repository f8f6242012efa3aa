/*
 * Drives GooglePayManager.begin through its checks in order: readiness, the amount, the Google Pay
 * sheet, and finally Stripe creating a payment method from the returned token. Each failure has
 * its own code. The payment clients answer from static hooks, which resetPaymentServices clears
 * after each test.
 */
package com.mellador.payment

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentsClient
import com.mellador.awaitValue
import com.mellador.startReactApp
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GooglePayModuleTest {
    @After
    fun reset() = resetPaymentServices()

    /**
     * A card request in the shape begin takes; only totalPrice changes between calls.
     */
    private fun request(totalPrice: String) = JavaOnlyMap.of(
        "allowedAuthMethods", JavaOnlyArray.of("PAN_ONLY"),
        "supportedNetworks", JavaOnlyArray.of("visa"),
        "type", "CARD",
        "currencyCode", "USD",
        "countryCode", "US",
        "totalPriceStatus", "FINAL",
        "totalPrice", totalPrice,
        "totalPriceLabel", "Total",
    )

    @Test
    fun beginChecksReadinessAndAmountThenPresentsGooglePay() {
        var rn = startReactApp()
        fun begin(totalPrice: String) =
            rn.invokeNativeMethod("GooglePayManager", "begin", "merchant-1", request(totalPrice), "PROD")

        assertEquals("GOOGLE_PAY_NOT_READY", begin("12.50").awaitCode())

        // The launcher asks Google Pay when the activity starts.
        PaymentsClient.readyToPayAnswer = Tasks.forResult(true)
        // The earlier start already asked for readiness while no answer was set, so the app must
        // start again for true to take effect.
        rn = startReactApp()
        // 0.004 is refused as INVALID_AMOUNT even though Google Pay is ready, while 12.50 reaches
        // the sheet, which fails while no payment data answer is set.
        assertEquals("INVALID_AMOUNT", begin("0.004").awaitCode())
        assertEquals("GOOGLE_PAY_FAILED", begin("12.50").awaitCode())
        PaymentsClient.paymentDataAnswer = googlePayCanceled()
        assertEquals("USER_CANCELED", begin("12.50").awaitCode())

        PaymentsClient.paymentDataAnswer = Tasks.forResult(googlePayData("""{"id":"tok_9"}"""))
        // The token id tok_9 becomes part of the payment method id, so begin resolves with
        // pm_tok_9.
        Stripe.paymentMethodAnswer = { params -> PaymentMethod("pm_${params.tokenId}") }
        assertEquals("pm_tok_9", begin("12.50").awaitValue())
    }
}
