/*
 * Checks that the AppIntegrity module rejects warmup and token preparation with separate codes
 * when no cloud project number is set, and that clearIOSKeyId resolves to null.
 */
package com.mellador.data

import com.mellador.awaitValue
import com.mellador.payment.awaitCode
import com.mellador.startReactApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppIntegrityModuleTest {
    @Test
    fun warmupAndPrepareFailWithoutACloudProjectNumber() {
        val rn = startReactApp()
        // awaitCode fails the test unless the promise was rejected within 5000 ms.
        assertEquals("APP_INTEGRITY_WARMUP_FAILED", rn.invokeNativeMethod("AppIntegrity", "warmup").awaitCode())
        assertEquals(
            "APP_INTEGRITY_FAILED",
            rn.invokeNativeMethod("AppIntegrity", "prepareIntegrityToken", "nonce-1", "{\"order\":1}").awaitCode()
        )
        assertNull(rn.invokeNativeMethod("AppIntegrity", "clearIOSKeyId").awaitValue())
    }
}
