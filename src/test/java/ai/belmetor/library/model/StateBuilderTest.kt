package ai.belmetor.library.model

import ai.belmetor.library.AppLaunchIDProvider
import ai.belmetor.library.datahub.Log2
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import com.mellador.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StateBuilderTest {

    private fun log(url: String) = object : Log2 {
        override val dataHubRep: JSONObject = JSONObject().put("url", url)
    }

    @Test
    fun aReportsStateTakesThisLaunchsHubLogsUnlessTheHubIsLeftOut() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // The app's start opened the data hub for this launch; its stores take the logs. The SDK
        // keeps the first test's application, whose files Robolectric removed: the hub is opened
        // again as the start opened it.
        CoreServiceLocator.dataHubController.initialize(AppLaunchIDProvider.getSpanId())
        val url = "http://127.0.0.1/state-${System.nanoTime()}"
        val urls = { json: JSONObject ->
            JSONArray(json.optString("network_log", "[]")).let { logs ->
                (0 until logs.length()).map { logs.getJSONObject(it).getString("url") }
            }
        }
        // The hub opens on its own thread: a log stored before it is ready is dropped.
        var json = JSONObject()
        val end = System.currentTimeMillis() + 5_000
        while (url !in urls(json) && System.currentTimeMillis() < end) {
            CoreServiceLocator.networkLogStore.storeLog(log(url))
            json = JSONObject(StateBuilder(app).build().toJson())
        }
        assertTrue(url in urls(json))
        assertEquals(JSONArray().toString(), json.getString("instabug_log"))
        assertTrue(json.getString("device").isNotEmpty())

        val withoutHub = JSONObject(StateBuilder(app).withHubData(false).build().toJson())
        assertFalse(withoutHub.has("network_log"))
    }
}
