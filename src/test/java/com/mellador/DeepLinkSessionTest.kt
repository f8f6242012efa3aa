/*
 * Checks that opening MainActivity with a branch extra sends one DeepLink.initSessionComplete
 * device event to JavaScript, carrying the link as uri and its query values in params. A later
 * intent without branch_force_new_session sends no second event.
 */
package com.mellador

import android.content.Intent
import android.os.Looper
import com.facebook.react.bridge.ReadableMap
import com.mellador.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkSessionTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun aLinkOpeningMainActivityReachesJavaScriptAsTheSessionResult() {
        val results = mutableListOf<ReadableMap>()
        // The listener is registered on a React context created from the app host's instance
        // manager.
        app.getReactNativeHost().reactInstanceManager.createReactContext()
            .addDeviceEventListener("DeepLink.initSessionComplete") { args -> results.add(args[0] as ReadableMap) }
        val link = "https://app.example/menu?store=12"
        val opened = Intent(app, MainActivity::class.java).putExtra("branch", link).putExtra("branch_force_new_session", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, opened).setup()
        // Runs the main-thread work posted while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, results.size)
        val params = results[0].getMap("params")!!
        assertEquals(link, results[0].getString("uri"))
        // The query store=12 arrives as the string "12", and params also marks the link as
        // clicked.
        assertEquals("12", params.getString("store"))
        assertTrue(params.getBoolean("+clicked_branch_link"))

        // A new intent opens another session only when it asks for one.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("branch", "https://app.example/other"))
        shadowOf(Looper.getMainLooper()).idle()
        // The count stays at 1 after the second intent.
        assertEquals(1, results.size)
    }
}
