/*
 * Checks that the CheckPay and StripeManager React Native modules both report Google Pay readiness
 * as 1 or -1. The test moves through four states in order: no Play services package, the package
 * installed with no readiness answer, an answer of false, then an answer of true. The readiness
 * answer is a static field shared across tests, so reset clears it after each one.
 */
package com.mellador.checkPay

import android.content.pm.PackageInfo
import com.facebook.react.bridge.JavaOnlyArray
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentsClient
import com.mellador.awaitValue
import com.mellador.payment.resetPaymentServices
import com.mellador.startReactApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckPayModuleTest {
    @After
    fun reset() = resetPaymentServices()

    @Test
    fun bothModulesAnswerGooglePayReadiness() {
        val rn = startReactApp()
        // CheckPay takes a network list, a null argument and an environment name, while
        // StripeManager's checkPay takes no arguments.
        fun checkPay() = rn.invokeNativeMethod("CheckPay", "checkPay", JavaOnlyArray.of("visa"), null, "PROD").awaitValue()
        fun stripeCheckPay() = rn.invokeNativeMethod("StripeManager", "checkPay").awaitValue()

        // No Play services: -1 before any request.
        assertEquals(-1, checkPay())
        // Once the Play services package is installed in the shadow package manager, the remaining
        // results depend on the readiness answer.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE })
        // The readiness check fails offline.
        assertEquals(-1, checkPay())
        assertEquals(-1, stripeCheckPay())

        // The check answers that the user cannot pay.
        PaymentsClient.readyToPayAnswer = Tasks.forResult(false)
        assertEquals(-1, checkPay())
        assertEquals(-1, stripeCheckPay())

        PaymentsClient.readyToPayAnswer = Tasks.forResult(true)
        assertEquals(1, checkPay())
        assertEquals(1, stripeCheckPay())
    }
}
