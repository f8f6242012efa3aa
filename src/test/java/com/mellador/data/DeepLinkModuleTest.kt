/*
 * Checks that the DeepLinkManager module passes the stored init-session result to JavaScript as a
 * DeepLink.initSessionComplete event. The event fires both when a local broadcast says the session
 * finished and when JavaScript calls checkInitSessionResult. A broadcast that arrives before any
 * result is stored emits nothing. The result is kept in a static field on DeepLinkModule, so it is
 * cleared before and after each test.
 */
package com.mellador.data

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.mellador.startReactApp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkModuleTest {
    @Before
    @After
    fun clearResult() {
        DeepLinkModule.initSessionResult = null
    }

    @Test
    fun emitsTheInitSessionResultWhenTheBroadcastArrivesAndAgainOnRequest() {
        val rn = startReactApp()
        val events = mutableListOf<ReadableMap>()
        rn.currentReactContext.addDeviceEventListener("DeepLink.initSessionComplete", Callback { events.add(it[0] as ReadableMap) })
        val broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        broadcasts.sendBroadcast(Intent(DeepLinkModule.NATIVE_INIT_SESSION_FINISHED_EVENT))
        // The broadcast is delivered on the main looper, so idling the looper makes delivery and
        // any emit happen before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, events.size)

        // The result mixes a boolean, a string, an array holding a string and a number, and a
        // nested object, so each JSON type's conversion into a ReadableMap is checked.
        DeepLinkModule.initSessionResult = JSONObject()
            .put("+clicked_branch_link", true)
            .put("~referring_link", "https://x.app.link/abc")
            .put("tags", JSONArray().put("promo").put(2))
            .put("params", JSONObject().put("order", 42))

        broadcasts.sendBroadcast(Intent(DeepLinkModule.NATIVE_INIT_SESSION_FINISHED_EVENT))
        shadowOf(Looper.getMainLooper()).idle()
        rn.invokeNativeMethod("DeepLinkManager", "checkInitSessionResult")
        shadowOf(Looper.getMainLooper()).idle()

        // One event comes from the second broadcast and one from checkInitSessionResult; the first
        // broadcast added none.
        assertEquals(2, events.size)
        val result = events[0]
        assertTrue(result.getBoolean("+clicked_branch_link"))
        assertEquals("https://x.app.link/abc", result.getString("~referring_link"))
        // The JSON number 2 must come back as the integer 2, not a Double, for the list equality
        // to hold.
        assertEquals(listOf<Any>("promo", 2), result.getArray("tags").toArrayList())
        assertEquals(42, result.getMap("params").getInt("order"))
    }
}
