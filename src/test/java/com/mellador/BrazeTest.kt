/*
 * Checks the app's Braze wiring. Calls to the BrazeManager native module through the activity's
 * ReactInstanceManager add aliases to Braze's current user. Braze's deep link handler sends links
 * on app hosts to MainActivity and all other links to a plain view intent.
 */
package com.mellador

import android.content.Intent
import android.net.Uri
import com.braze.Braze
import com.braze.enums.Channel
import com.braze.ui.BrazeDeeplinkHandler
import com.mellador.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrazeTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    private fun host() = Robolectric.buildActivity(MainActivity::class.java).setup().get().reactInstanceManager

    @Test
    fun sessionTokenAndPhoneBecomeAliasesOfTheCurrentUser() {
        val host = host()
        host.invokeNativeMethod("BrazeManager", "setSessionToken", "token-1")
        host.invokeNativeMethod("BrazeManager", "addPhoneAlias", "+3100123")
        assertEquals(
            mapOf("WonderSessionToken" to "token-1", "phone" to "+3100123"),
            Braze.getInstance(app).currentUser!!.aliases
        )

        // While the SDK is disabled, setting token-2 must leave the alias at token-1.
        Braze.disableSdk(app)
        host.invokeNativeMethod("BrazeManager", "setSessionToken", "token-2")
        Braze.enableSdk(app)
        assertEquals("token-1", Braze.getInstance(app).currentUser!!.aliases["WonderSessionToken"])
    }

    @Test
    fun linksOnAppHostsOpenMainActivityAndOthersGoToBrazesDefault() {
        val handler = BrazeDeeplinkHandler.getInstance()
        val appLink = "https://shop.app.link/offer?id=7"
        // The app link opens MainActivity with the URL in the branch extra and
        // branch_force_new_session set to true.
        handler.gotoUri(app, handler.createUriActionFromUrlString(appLink, null, false, Channel.PUSH)!!)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals(appLink, opened.getStringExtra("branch"))
        assertTrue(opened.getBooleanExtra("branch_force_new_session", false))

        // The host evilapp.link only ends in the same letters and is not a subdomain of app.link.
        // It gets an implicit ACTION_VIEW intent with no component.
        handler.gotoUri(app, handler.createUriActionFromUrlString("https://evilapp.link/x", null, false, Channel.PUSH)!!)
        val other = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals(Uri.parse("https://evilapp.link/x"), other.data)
        assertNull(other.component)
    }
}
