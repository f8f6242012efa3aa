/*
 * Exercises the HttpURLConnection interception layer directly, without starting the app. open
 * wraps a real connection in InterceptedUrlConnection and then in HttpUrlConnectionWrapper. The
 * delegate is a NetworkInterceptorDelegateImpl with an empty InvalidatorChain and null
 * collaborators, and a processor builds each log into logs. One test sends a POST and checks both
 * what the server received and the single log; the other points at a shut-down server and checks
 * that the failure is logged with its throwable.
 */
package ai.belmetor.library.networkinterception.urlconnection

import ai.belmetor.library.networkinterception.NetworkLogProcessor
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegateImpl
import ai.belmetor.library.networkinterception.invalidate.InvalidatorChain
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlConnectionInterceptionTest {

    /**
     * JUnit creates a new instance of the class for each test method, so every test starts with an
     * empty list.
     */
    private val logs = mutableListOf<NetworkLogModel>()
    private val processor = object : NetworkLogProcessor {
        override fun onNetworkRequestStarted(reference: Any) = Unit
        override fun processNetworkLog(reference: Any, networkLogBuilder: NetworkLogModel.Builder) {
            // Building here captures the log in the state the interceptor hands over.
            logs += networkLogBuilder.build()
        }
    }

    /**
     * The wrapped connection is opened from the same URL, so log.url can be compared with url.
     */
    private fun open(url: URL): HttpURLConnection = HttpUrlConnectionWrapper(
        InterceptedUrlConnection(
            url,
            url.openConnection() as HttpURLConnection,
            NetworkInterceptorDelegateImpl(InvalidatorChain(emptyList()), null, null, null, null),
            processor,
        )
    )

    @Test
    fun aRequestThroughTheWrapperReachesTheServerAndIsLoggedOnce() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(201).setHeader("X-Item", "7").setBody("made"))
            server.start()
            val url = server.url("/items").toUrl()

            val connection = open(url)
            connection.requestMethod = "POST"
            connection.setRequestProperty("Accept", "text/plain")
            connection.doOutput = true
            // The body is written through the wrapper's output stream, and the server must still
            // receive it as name=a.
            connection.outputStream.use { it.write("name=a".toByteArray()) }

            // The status, a header and the body are all read through the wrapper to show that it
            // forwards each of them.
            assertEquals(201, connection.responseCode)
            assertEquals("7", connection.getHeaderField("X-Item"))
            assertEquals("made", connection.inputStream.bufferedReader().readText())
            connection.disconnect()

            // takeRequest returns what actually arrived, independent of what was logged.
            val recorded = server.takeRequest()
            assertEquals("POST", recorded.method)
            assertEquals("name=a", recorded.body.readUtf8())
            // There must be exactly one log, so reading the status, the headers and the body must
            // not each produce a log.
            assertEquals(1, logs.size)
            val log = logs.single()
            assertEquals(url.toString(), log.url)
            assertEquals("POST", log.request?.method)
            assertEquals("text/plain", log.request?.headers?.get("Accept"))
            assertEquals(201, log.response?.responseCode)
            assertEquals("7", log.response?.headers?.get("X-Item"))
        }
    }

    @Test
    fun aFailedConnectionIsLoggedWithItsError() {
        val server = MockWebServer().apply { start() }
        val url = server.url("/gone").toUrl()
        // Shutting the server down after taking its URL leaves a port with nothing listening, so
        // connecting fails.
        server.shutdown()

        val connection = open(url)
        // runCatching swallows the connection error; only the log is under test.
        runCatching { connection.responseCode }

        assertEquals(1, logs.size)
        assertEquals(url.toString(), logs.single().url)
        // The failure is expected in response.clientSideThrowable rather than as a response code.
        assertEquals(true, logs.single().response?.clientSideThrowable != null)
    }
}
