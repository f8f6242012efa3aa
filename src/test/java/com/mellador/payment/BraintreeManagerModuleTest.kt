/*
 * Drives the BraintreeManager React Native module through card tokenizing, device data, 3-D Secure
 * and Google Pay. The Braintree and Google Pay clients answer from static hooks that each test
 * sets. While a hook is unset, its call fails as it would offline, so each test checks the failure
 * first and then sets a hook to check success. resetPaymentServices clears every hook after each
 * test, so no answer carries into the next one.
 */
package com.mellador.payment

import com.braintreepayments.api.card.CardClient
import com.braintreepayments.api.card.CardNonce
import com.braintreepayments.api.card.CardResult
import com.braintreepayments.api.core.UserCanceledException
import com.braintreepayments.api.googlepay.GooglePayClient
import com.braintreepayments.api.googlepay.GooglePayPaymentAuthRequest
import com.braintreepayments.api.threedsecure.ThreeDSecureClient
import com.braintreepayments.api.threedsecure.ThreeDSecureInfo
import com.braintreepayments.api.threedsecure.ThreeDSecureLauncher
import com.braintreepayments.api.threedsecure.ThreeDSecureNonce
import com.braintreepayments.api.threedsecure.ThreeDSecurePaymentAuthRequest
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentsClient
import com.mellador.awaitValue
import com.mellador.startReactApp
import java.util.concurrent.TimeoutException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BraintreeManagerModuleTest {
    /**
     * A key in sandbox_ form; until setDefaultPublishableKey receives it, both card creation and
     * device data reject.
     */
    private val key = "sandbox_k9x2m_merchant1"

    @After
    fun reset() = resetPaymentServices()

    @Test
    fun tokenizesCardsAndCollectsDeviceDataWithTheKey() {
        val rn = startReactApp()
        // The arguments are card number, CVV, year, month and postal code.
        fun createCard() = rn.invokeNativeMethod("BraintreeManager", "createCard", "4111111111111111", "123", "2030", "12", "10001")

        // Before any key is set both calls reject, and even with the key createCard still rejects
        // while CardClient has no answer.
        assertEquals("Create Card Failed", createCard().awaitCode())
        assertEquals("Get Device Data Failed", rn.invokeNativeMethod("BraintreeManager", "getDeviceData").awaitCode())
        rn.invokeNativeMethod("BraintreeManager", "setDefaultPublishableKey", key)
        assertEquals("Create Card Failed", createCard().awaitCode())

        // The answer puts the postal code into the nonce, so nonce-10001 shows that the postal
        // code reached the card client.
        CardClient.answer = { card -> CardResult.Success(CardNonce("nonce-${card.postalCode}", "Visa")) }
        val card = createCard().awaitValue() as ReadableMap
        assertEquals("nonce-10001", card.getString("paymentMethodId"))
        assertEquals("Visa", card.getString("brand"))

        val deviceData = rn.invokeNativeMethod("BraintreeManager", "getDeviceData").awaitValue() as String
        // Device data is a JSON string; the test checks only that correlation_id is present and
        // non-empty.
        assertTrue(JSONObject(deviceData).getString("correlation_id").isNotEmpty())

        rn.invokeNativeMethod("BraintreeManager", "setDefaultPublishableKey", "not a key")
        assertEquals("Get Device Data Failed", rn.invokeNativeMethod("BraintreeManager", "getDeviceData").awaitCode())
    }

    @Test
    fun threeDSResolvesAStatus() {
        val rn = startReactApp()
        // The default params carry token, nonce and amount; passing only the token gives FAILED.
        fun threeDS(params: JavaOnlyMap = JavaOnlyMap.of("token", key, "nonce", "card-nonce", "amount", "10.00")) =
            rn.invokeNativeMethod("BraintreeManager", "startThreeDS", params).awaitValue() as ReadableMap
        // Builds a lookup that needs no challenge, carrying the shifted and possible flags that
        // decide the status.
        fun lookup(shifted: Boolean, possible: Boolean) =
            ThreeDSecurePaymentAuthRequest.LaunchNotRequired(ThreeDSecureNonce("3ds-nonce", ThreeDSecureInfo(shifted, possible)))

        assertEquals("FAILED", threeDS(JavaOnlyMap.of("token", key)).getString("status"))
        assertEquals("FAILED", threeDS().getString("status"))
        ThreeDSecureClient.answer = { lookup(shifted = true, possible = true) }
        assertEquals("SUCCESS", threeDS().getString("status"))
        // On success the resolved nonce is the input card-nonce, not 3ds-nonce from the lookup.
        assertEquals("card-nonce", threeDS().getString("nonce"))
        ThreeDSecureClient.answer = { lookup(shifted = false, possible = true) }
        // When the shift is possible but not shifted, the status is THREE_DS_SHIFT_NOT_POSSIBLE
        // instead of SUCCESS.
        assertEquals("THREE_DS_SHIFT_NOT_POSSIBLE", threeDS().getString("status"))
        ThreeDSecureClient.answer = { ThreeDSecurePaymentAuthRequest.Failure(UserCanceledException("User canceled 3DS.")) }
        // Failures map by exception type: UserCanceledException gives CANCELED and
        // TimeoutException gives TIMEOUT.
        assertEquals("CANCELED", threeDS().getString("status"))
        ThreeDSecureClient.answer = { ThreeDSecurePaymentAuthRequest.Failure(TimeoutException("timed out")) }
        assertEquals("TIMEOUT", threeDS().getString("status"))

        // A challenge goes through MainActivity's launcher.
        ThreeDSecureClient.answer = { request -> ThreeDSecurePaymentAuthRequest.ReadyToLaunch(request) }
        // A ReadyToLaunch request needs the launcher's challenge answer, and while that answer is
        // unset the status is FAILED.
        assertEquals("FAILED", threeDS().getString("status"))
        ThreeDSecureLauncher.challengeAnswer = { null }
        // A challenge answer of null resolves as SUCCESS with the original card nonce.
        val challenged = threeDS()
        assertEquals("SUCCESS", challenged.getString("status"))
        assertEquals("card-nonce", challenged.getString("nonce"))
    }

    @Test
    fun googlePayLaunchesAndSettlesWithTheNonce() {
        val rn = startReactApp()
        // begin takes a merchant id and a transaction map that holds only totalPrice.
        fun begin() = rn.invokeNativeMethod("BraintreeManager", "begin", "merchant-1", JavaOnlyMap.of("totalPrice", "12.50"))
        rn.invokeNativeMethod("BraintreeManager", "setDefaultPublishableKey", key)

        // With no GooglePayClient answer, begin fails. Once the request is launchable, the
        // PaymentsClient answer decides the outcome: a CANCELED ApiException gives USER_CANCELED.
        assertEquals("GOOGLE_PAY_FAILED", begin().awaitCode())
        GooglePayClient.answer = { request -> GooglePayPaymentAuthRequest.ReadyToLaunch(request) }
        PaymentsClient.paymentDataAnswer = googlePayCanceled()
        assertEquals("USER_CANCELED", begin().awaitCode())
        PaymentsClient.paymentDataAnswer = Tasks.forResult(googlePayData("""{"androidPayCards":[{"nonce":"gp-nonce"}]}"""))
        // The nonce of the first androidPayCards entry in the token JSON is the value begin
        // resolves with.
        assertEquals("gp-nonce", begin().awaitValue())
    }
}
