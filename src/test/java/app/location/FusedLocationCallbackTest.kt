/*
 * Checks that calls made through a proxy built on the stub's own binder reach the stub's overrides
 * in call order. The status code from onStatusResult arrives first, then the completion.
 */
package app.location

import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FusedLocationCallbackTest {
    @Test
    fun proxyCallsReachTheStubUnderTheirCodes() {
        val received = mutableListOf<Any?>()
        val stub = object : FusedLocationCallbackStub() {
            override fun onStatusResult(status: StatusResult?) {
                received += status?.status?.statusCode
            }

            override fun onCompleted() {
                received += "completed"
            }
        }
        // The proxy turns each call into a binder transaction, and the stub decodes it back into
        // its override, so both sides' codes must agree.
        val proxy = FusedLocationCallbackProxy(stub.asBinder())

        proxy.onStatusResult(StatusResult(Status(7, "network")))
        proxy.onCompleted()

        assertEquals(listOf<Any?>(7, "completed"), received)
    }
}
