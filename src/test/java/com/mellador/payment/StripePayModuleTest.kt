/*
 * Drives the StripeManager React Native module's card creation, Google Pay and 3-D Secure calls.
 * Stripe, the payments client and the payment launcher answer from static hooks. An unset hook
 * behaves as offline, and that is the state the error-code test starts from. resetPaymentServices
 * clears all hooks after each test.
 */
package com.mellador.payment

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentsClient
import com.mellador.awaitValue
import com.mellador.startReactApp
import com.stripe.android.Stripe
import com.stripe.android.core.exception.APIException
import com.stripe.android.exception.CardException
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethod
import com.stripe.android.payments.paymentlauncher.PaymentResult
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StripePayModuleTest {
    @After
    fun reset() = resetPaymentServices()

    @Test
    fun createCardResolvesThePaymentMethod() {
        val rn = startReactApp()
        // The answer checks that postal code 10001 reached the billing address, and its Visa brand
        // reaches JavaScript in lowercase as visa.
        Stripe.paymentMethodAnswer = { params ->
            assertEquals("10001", params.billingDetails?.address?.postalCode)
            PaymentMethod("pm_1", PaymentMethod.Card(CardBrand.Visa))
        }
        val card = rn.invokeNativeMethod("StripeManager", "createCard", "4242424242424242", "123", "2030", "12", "10001")
            .awaitValue() as ReadableMap
        assertEquals("pm_1", card.getString("paymentMethodId"))
        assertEquals("visa", card.getString("brand"))

        // A payment method with no card gives the brand Unknown.
        Stripe.paymentMethodAnswer = { PaymentMethod("pm_2") }
        val noBrand = rn.invokeNativeMethod("StripeManager", "createCard", "4242424242424242", "123", "2030", "12", "10001")
            .awaitValue() as ReadableMap
        assertEquals("Unknown", noBrand.getString("brand"))
    }

    @Test
    fun createCardMapsErrorsToCodes() {
        val rn = startReactApp()
        fun createCard(month: String = "12") =
            rn.invokeNativeMethod("StripeManager", "createCard", "4000000000000002", "123", "2030", month, "10001")

        // With no Stripe answer the call fails as offline and rejects with
        // STRIPE_API_CONNECTION_ERROR.
        assertEquals("STRIPE_API_CONNECTION_ERROR", createCard().awaitCode())
        // A month of 1x gives UNKNOWN_ERROR rather than the connection error seen with a valid
        // month.
        assertEquals("UNKNOWN_ERROR", createCard(month = "1x").awaitCode())
        Stripe.paymentMethodAnswer = { throw CardException("Your card was declined.", "card_declined") }
        val declined = createCard()
        // CardException maps to CARD_CHECK_FAILED_ERROR, and the message is the module's own text,
        // not the decline text from the exception.
        assertEquals("CARD_CHECK_FAILED_ERROR", declined.awaitCode())
        assertEquals("Failed to create card", declined!!.message)
        Stripe.paymentMethodAnswer = { throw APIException("Server error") }
        // APIException maps to STRIPE_API_ERROR.
        assertEquals("STRIPE_API_ERROR", createCard().awaitCode())
    }

    @Test
    fun googlePayCreatesAPaymentMethodOrReportsCancel() {
        val rn = startReactApp()
        fun begin() = rn.invokeNativeMethod("StripeManager", "begin", "merchant-1", JavaOnlyMap.of("totalPrice", "12.50"))

        assertEquals("GOOGLE_PAY_FAILED", begin().awaitCode())
        PaymentsClient.paymentDataAnswer = googlePayCanceled()
        assertEquals("USER_CANCELED", begin().awaitCode())

        PaymentsClient.paymentDataAnswer = Tasks.forResult(googlePayData("""{"id":"tok_1"}"""))
        Stripe.paymentMethodAnswer = { params -> PaymentMethod("pm_${params.tokenId}") }
        // The token id tok_1 becomes part of the payment method id, giving pm_tok_1.
        assertEquals("pm_tok_1", begin().awaitValue())
    }

    @Test
    fun threeDSNextActionResolvesItsStatus() {
        val rn = startReactApp()
        fun status(secret: String) =
            (rn.invokeNativeMethod("StripeManager", "startThreeDS", secret).awaitValue() as ReadableMap).getString("status")

        // With no next-action answer the status is FAILED, and a Completed result gives SUCCESS.
        assertEquals("FAILED", status("pi_1_secret_2"))
        PaymentLauncher.nextActionAnswer = { PaymentResult.Completed }
        assertEquals("SUCCESS", status("pi_1_secret_2"))
        // A string not shaped like a payment intent client secret gives FAILED even though the
        // answer would complete.
        assertEquals("FAILED", status("not-a-secret"))
    }
}
