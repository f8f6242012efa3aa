/*
 * Checks that NetworkHelper repeats an HTTPS GET after a 503 and returns the second answer's
 * status and body.
 */
package app.network.tls

import app.state.getRequest
import attestation.TestTls
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkHelperTest {
    /**
     * Allows one retry after a 10 ms delay with no jitter, so the 503 costs only a short wait and
     * the second response is final.
     */
    private object OneRetry : RetryConfig {
        override val timeoutMs = 5000
        override val maxRetries = 1
        override val backoffMultiplier = 2
        override val retryDelay = 10L
        override val jitter = 0f
    }

    @Test
    fun httpsRequestIsRetriedAfterAServerErrorAndAnswered() = runBlocking {
        val server = TestTls.server()
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody("""{"ok":true}"""))
        server.start()
        try {
            val response = NetworkHelper(OneRetry, HttpClientFactory()).getRequest("https://localhost:${server.port}/config")
            assertEquals(NetworkResponse(200, """{"ok":true}"""), response)
            // Two requests in total show the 503 was retried exactly once.
            assertEquals(2, server.requestCount)
        } finally {
            server.shutdown()
        }
    }
}
