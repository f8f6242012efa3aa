/*
 * Covers the remote configuration and the event filtering it drives. One test fetches a
 * configuration from a local TLS server, getting past a 503, and checks the parsed SDK settings
 * and feature. The other tests publish hand-built configurations into RuntimeConfiguration.holder.
 * They then check how a display event is filtered, suppressed while an equal one is pending, and
 * serialised.
 */
package app.events2

import app.network.TlsConnectionFactory
import app.network.tls.HttpClientFactory
import attestation.TestTls
import com.mellador.MainApplication
import com.mellador.TestMainApplication
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventConfigTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /** The SDK the app's start began sets the running configuration too; let it finish first. */
    @Before
    fun sdkSettled() = TestMainApplication.awaitSdkSettled()

    @After
    fun clear() {
        // Both the event replay cache and the filter cache are shared across tests. Clearing them
        // keeps one test's state out of the next.
        EventFlowHolder.events.resetReplayCache()
        EventFilter.cache.clear()
    }

    /**
     * Builds a configuration whose display feature has the given value, with its name field
     * switched on and its ownerPkgName field switched off.
     */
    private fun config(displayValue: String) = RemoteConfig.fromJson(
        "site", "user", JSONObject(
            """{"version":"1000","sdkConfiguration":{"ttlSeconds":60,"batchIntervalSeconds":3},
               "features":[{"name":"display","value":"$displayValue","properties":[
                 {"key":"name","value":"true"},{"key":"ownerPkgName","value":"false"}]}]}"""
        )
    )

    @Test
    fun remoteConfigIsFetchedIntoTheSdkConfigWithItsFeatures() {
        val server = TestTls.server()
        // The queue order matters. The 503 answers the first attempt, the body answers the retry,
        // and the 404 answers the later separate fetch.
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody(
            """{"version":"1000","sdkConfiguration":{"ttlSeconds":60,"baseUrl":"https://a.sample.example"},
               "features":[{"name":"awm","value":"on","mode":"event","properties":[{"key":"sessionToken","value":"1"}]}]}"""
        ))
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        try {
            ConfigFetcher.configUrl = "https://localhost:${server.port}/config"
            val remote = ConfigFetcher.fetchConfiguration("site 1", "user", TlsConnectionFactory(HttpClientFactory()), 1)
            assertEquals(RemoteConfig.STATUS_OK, remote.status)
            // takeRequest returns the first recorded request, the one answered with 503. The space
            // in the site id shows up in its query as a plus.
            assertEquals("/config?siteId=site+1&mobileUid=user", server.takeRequest().path)
            val sdk = remote.processedSDKConfiguration
            assertEquals(60L, sdk.ttlSeconds)
            assertEquals("https://a.sample.example", sdk.baseUrl)
            assertEquals("site 1", sdk.siteId)
            val awm = remote.getFeature("awm")!!
            assertTrue(CodecUtils.isEnabled(awm.value))
            assertEquals("event", awm.mode)
            assertTrue(CodecUtils.isEnabled(CodecUtils.find(awm.properties, "sessionToken")?.value))
            // The 404 ends this fetch after a single request with STATUS_FAILED. That brings the
            // server's total to three: two from the first fetch and one here.
            assertEquals(RemoteConfig.STATUS_FAILED, ConfigFetcher.fetchConfiguration("s", "u", TlsConnectionFactory(HttpClientFactory()), 3).status)
            assertEquals(3, server.requestCount)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun eventPassesItsFilterOnlyWhenItsFeatureIsOnAndIsSuppressedWhileHeld() {
        val event = DisplayEvent("added", RequestRecord(1))
        RuntimeConfiguration.holder.set(config("false"))
        assertFalse(event.passesFilter())
        RuntimeConfiguration.holder.set(config("true"))
        assertTrue(DisplayEvent("added", RequestRecord(1)).passesFilter())
        // Once the event is checked and accepted as persistable, a new event with the same action
        // and record id reads as suppressed. Finishing an EventRequest for the first event lifts
        // that.
        assertFalse(event.isSuppressed())
        assertTrue(EventFilter.isPersistable(event))
        assertTrue(DisplayEvent("added", RequestRecord(1)).isSuppressed())
        EventRequest(event).finish(null)
        assertFalse(DisplayEvent("added", RequestRecord(1)).isSuppressed())
    }

    @Test
    fun eventIsSerialisedWithTheFieldsItsConfigSwitchesOn() = runBlocking {
        RuntimeConfiguration.holder.set(config("true"))
        val record = RequestRecord(2).apply { name = "HDMI"; ownerPackageName = "com.example" }
        val event = DisplayEvent("removed", record)
        event.addFieldsSafely(app)
        val envelope = event.toEnvelope()
        assertEquals("display", envelope.getString("type"))
        assertEquals(event.timestamp.toString(), envelope.getString("timestamp"))
        val data = envelope.getJSONObject("data")
        assertEquals("removed", data.getString("action"))
        assertEquals(2, data.getInt("id"))
        // ownerPkgName is configured false, so name is the only enabled field even though the
        // record also carries an owner package.
        assertEquals(setOf("name"), event.filterConfig.value.enabledFields)
        event.validate()
    }
}
