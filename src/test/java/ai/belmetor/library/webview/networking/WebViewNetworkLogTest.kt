/*
 * Feeds JSON messages, shaped like the reports a page's script sends, to NetworkLogJsonMapper. It
 * checks the network log each one becomes and that unusable messages map to null.
 */
package ai.belmetor.library.webview.networking

import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WebViewNetworkLogTest {

    @Test
    fun thePagesRequestReportsBecomeNetworkLogsAndUnusableOnesAreDropped() {
        RuntimeEnvironment.getApplication() as MainApplication
        val mapper = NetworkLogJsonMapper()
        // The URL is trimmed, startTime is kept in milliseconds, and this message, which has no
        // GraphQL query name, gets client id 8.
        val log = mapper.map(
            """{"data":{"url":" http://127.0.0.1:18431/items ","startTime":1000,"duration":5,"method":"POST",
               "requestHeaders":{"Accept":"json"},"responseCode":201}}"""
        )!!
        assertEquals("http://127.0.0.1:18431/items", log.url)
        assertEquals(1000L, log.startTimestampMs)
        // The script reports milliseconds; the log holds microseconds.
        assertEquals(5000L, log.durationMus)
        assertEquals(8, log.clientId)
        // The built log carries the method, headers and response code taken from the message's
        // data object.
        val built = log.build()
        assertEquals("POST", built.request?.method)
        assertEquals(mapOf("Accept" to "json"), built.request?.headers)
        assertEquals(201, built.response?.responseCode)

        // A GraphQL query name makes it a GraphQL log; a message without "data" is read at its top level.
        assertEquals(9, mapper.map("""{"url":"http://127.0.0.1/q","startTime":1,"gqlQueryName":"Items"}""")!!.clientId)

        // A blank URL, a negative start time or text that is not JSON each give null instead of a
        // log.
        assertNull(mapper.map("""{"data":{"url":"  ","startTime":1}}"""))
        assertNull(mapper.map("""{"data":{"url":"http://127.0.0.1/a","startTime":-1}}"""))
        assertNull(mapper.map("not json"))
    }
}
