/*
 * Checks, with the whole app started under Robolectric, that connections opened through
 * IBGUrlConnectionHandler.openMonitoredConnection produce network logs that reach receivers
 * registered on NetworkInterceptionExternalServiceLocator. firstLogWhile registers a receiver
 * backed by a queue, runs the requests, then waits up to five seconds for the first log. It always
 * unregisters the receiver, so later tests are not fed their logs. The third test drives
 * BelmetorBackend on port 38080 instead, pushes a feature config that limits query keys, and
 * resets that config afterwards.
 */
package ai.belmetor.library.networkinterception

import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.urlconnection.IBGUrlConnectionHandler
import com.mellador.MainApplication
import com.mellador.fetchFeatures
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class NetworkInterceptionFromTheStartTest {

    /** Starts the app and returns the first network log its receivers get while [requests] runs (null after 5 s). */
    private fun firstLogWhile(requests: () -> Unit): NetworkLogModel? {
        // The cast makes the test fail at once if Robolectric did not build MainApplication, the
        // app whose start the rest of the helper relies on.
        RuntimeEnvironment.getApplication() as MainApplication
        // Logs may arrive on another thread, so a blocking queue lets poll wait for the first one
        // instead of racing the request.
        val logs = LinkedBlockingQueue<NetworkLogModel>()
        val receiver = object : NetworkLogReceiver {
            override fun onNetworkRequestStarted(reference: Any) = Unit
            override fun onNetworkLogCreated(reference: Any, model: NetworkLogModel) {
                logs += model
            }
        }
        // The receiver is registered before requests runs, so no log produced by the block can be
        // missed.
        NetworkInterceptionExternalServiceLocator.networkLogReceiverRegistry.addReceiver(receiver)
        try {
            requests()
            // Only the first log is returned; any further logs from the same block are discarded
            // along with the queue.
            return logs.poll(5, TimeUnit.SECONDS)
        } finally {
            // This sits in finally so the receiver is removed even when an assertion inside
            // requests throws.
            NetworkInterceptionExternalServiceLocator.networkLogReceiverRegistry.removeReceiver(receiver)
        }
    }

    @Test
    fun aMonitoredUrlConnectionRequestReachesTheLogReceivers() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"id\":7}").setHeader("Content-Type", "application/json"))
            server.start()
            // Unlike the third test, the token key here is expected to reach the logged URL
            // unchanged, because the assertion compares against url.toString().
            val url = server.url("/orders?token=abc&page=2").toUrl()

            val log = firstLogWhile {
                val connection = IBGUrlConnectionHandler.openMonitoredConnection(url) as HttpURLConnection
                connection.setRequestProperty("Accept", "application/json")
                // Reading the status code and body drives the request through the monitored
                // connection; the log is only checked after the block returns.
                assertEquals(200, connection.responseCode)
                assertEquals("{\"id\":7}", connection.inputStream.bufferedReader().readText())
                connection.disconnect()

                // takeRequest confirms that the Accept header set on the monitored connection
                // reached the server, not just the log.
                assertEquals("application/json", server.takeRequest().getHeader("Accept"))
            }
            assertNotNull(log)
            // The !! relies on the assertNotNull above having passed.
            assertEquals(url.toString(), log!!.url)
            assertEquals(200, log.response?.responseCode)
            // Request headers in the log are looked up by the exact name that was set.
            assertEquals("application/json", log.request?.headers?.get("Accept"))
        }
    }

    @Test
    fun aBodyReadByteByByteIsLoggedAsTheServersText() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("hello").setHeader("Content-Type", "text/plain"))
            server.start()
            // The text is captured outside the lambda because firstLogWhile returns only the log.
            var read = ""
            val log = firstLogWhile {
                val connection = IBGUrlConnectionHandler.openMonitoredConnection(server.url("/greeting").toUrl()) as HttpURLConnection
                // Reading one byte at a time with read() checks that the logged body is assembled
                // from single-byte reads too, not only from buffered reads.
                read = connection.inputStream.use { input ->
                    generateSequence { input.read().takeIf { it != -1 } }.map { it.toChar() }.joinToString("")
                }
                connection.disconnect()
            }
            assertEquals("hello", read)
            // The logged body must equal the text read byte by byte, "hello".
            assertEquals("hello", log?.response?.body)
        }
    }

    @Test
    fun aRequestToTheSdksOwnBackendIsLoggedWithOnlyTheQueryKeysTheBackendAllows() {
        // The receiver is built inline rather than through firstLogWhile because it must be
        // registered only after the feature config below is fetched.
        RuntimeEnvironment.getApplication() as MainApplication
        val logs = LinkedBlockingQueue<NetworkLogModel>()
        val receiver = object : NetworkLogReceiver {
            override fun onNetworkRequestStarted(reference: Any) = Unit
            override fun onNetworkLogCreated(reference: Any, model: NetworkLogModel) {
                logs += model
            }
        }
        // use closes the backend on port 38080 when the block ends.
        BelmetorBackend.start(38080).use { backend ->
            fetchFeatures(backend, """{"network_config":{"an_network_v2":{"sanitization":{"ibg_query_keys":["page"]}}}}""")
            // Registering after fetchFeatures means the request below is logged under the new
            // sanitization config.
            NetworkInterceptionExternalServiceLocator.networkLogReceiverRegistry.addReceiver(receiver)
            // The SDK's domain is a host with a port (127.0.0.1:38080).
            val connection = IBGUrlConnectionHandler.openMonitoredConnection(URL("http://127.0.0.1:38080/first_seen?token=abc&page=2")) as HttpURLConnection
            assertEquals(200, connection.responseCode)
            connection.disconnect()
            // Waits up to five seconds and gives null if no log came, which the final assertion
            // then reports.
            val log = logs.poll(5, TimeUnit.SECONDS)
            NetworkInterceptionExternalServiceLocator.networkLogReceiverRegistry.removeReceiver(receiver)
            // An empty config clears the query-key list for later tests; it runs before the
            // assertion, so a failing check still leaves the config reset.
            fetchFeatures(backend, "{}")
            // With ibg_query_keys set to ["page"], token=abc is expected to be dropped and only
            // page=2 kept.
            assertEquals("http://127.0.0.1:38080/first_seen?page=2", log?.url)
        }
    }
}
