/*
 * Drives the app's React Native Zendesk module through the React instance of a Robolectric-started
 * MainActivity, calling it the way JavaScript would. Identity calls are checked against the
 * Zendesk singleton. Article lookups run against a local help-center server and are pumped to a
 * result by settle. Navigation calls are checked through the intents the activity started and the
 * configuration list each one carries. Each test instance builds its own activity in field
 * initializers, so every test gets a fresh React instance.
 */
package com.mellador

import android.net.Uri
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import com.mellador.activity.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.configurations.Configuration
import zendesk.core.AnonymousIdentity
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.server.HelpCenterServer
import zendesk.support.guide.ArticleConfiguration
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.guide.HelpCenterConfiguration
import zendesk.support.guide.ViewArticleActivity

@RunWith(RobolectricTestRunner::class)
class ZendeskTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * setup() takes the activity through create, start and resume, so its React instance manager
     * exists before any test calls into it.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val host = activity.reactInstanceManager

    /**
     * Robolectric runs work queued on the main looper only when that looper is idled, so this
     * idles it every 10 ms until the promise resolves or rejects; after 10 seconds the assertion
     * fails instead of hanging.
     */
    private fun settle(promise: PromiseImpl): PromiseImpl {
        val deadline = System.currentTimeMillis() + 10_000
        while (!promise.isSettled && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(promise.isSettled)
        return promise
    }

    @Test
    fun jwtAndAnonymousIdentitiesReachZendesk() {
        // A single string is expected to install a JwtIdentity whose user identifier is that
        // string.
        host.invokeNativeMethod("ZendeskModule", "setIdentity", "jwt-token")
        assertEquals("jwt-token", (Zendesk.INSTANCE.identity as JwtIdentity).jwtUserIdentifier)

        // The email is passed first and the name second; this call replaces the JWT identity set
        // above.
        host.invokeNativeMethod("ZendeskModule", "setAnonymousIdentity", "ana@example.com", "Ana")
        val anonymous = Zendesk.INSTANCE.identity as AnonymousIdentity
        assertEquals("Ana" to "ana@example.com", anonymous.name to anonymous.email)
    }

    @Test
    fun articlesComeFromTheHelpCenterAndAnUnknownIdIsRejected() {
        val port = Uri.parse(app.getString(R.string.zendesk_url)).port
        // use closes the server when the block ends, even if an assertion fails.
        HelpCenterServer.start(port, File(HelpCenterServer.DATA_FILE)).use {
            val found = settle(host.invokeNativeMethod("ZendeskModule", "getArticleNameById", "360001"))
            val article = found.value as ReadableMap
            assertEquals("How do I track my order?", article.getString("title"))
            assertEquals("360001", article.getString("id"))
            assertTrue(article.getString("body")!!.contains("Open Orders"))

            // An id that the data file does not hold is expected to reject with this code rather
            // than resolve empty.
            val missing = settle(host.invokeNativeMethod("ZendeskModule", "getArticleNameById", "999"))
            assertTrue(missing.isRejected)
            assertEquals("get article names error", missing.code)
        }
    }

    @Test
    fun helpCenterAndArticleOpenWithTheirConfiguration() {
        // The section ids are sent as strings "11" and "12" and are expected back as the longs 11
        // and 12 in sectionIds.
        val options = JavaOnlyMap.of("type", "section", "ids", JavaOnlyArray.of("11", "12"))
        host.invokeNativeMethod("ZendeskModule", "gotoHelpCenter", options)
        // nextStartedActivity removes the intent it returns from the queue, so the second read
        // below gets the article intent.
        val helpCenter = shadowOf(activity).nextStartedActivity
        assertEquals(HelpCenterActivity::class.java.name, helpCenter.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val configs = helpCenter.getSerializableExtra("ZENDESK_CONFIGURATION") as List<Configuration>
        val center = configs.filterIsInstance<HelpCenterConfiguration>().single()
        assertEquals(listOf(11L, 12L), center.sectionIds)
        assertFalse(center.isContactUsButtonVisible)

        host.invokeNativeMethod("ZendeskModule", "gotoArticleDetail", "360002")
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(ViewArticleActivity::class.java.name, article.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val articleConfigs = article.getSerializableExtra("ZENDESK_CONFIGURATION") as List<Configuration>
        // The id string "360002" is expected to arrive as the long 360002 in the last
        // ArticleConfiguration of the extras.
        assertEquals(360002L, articleConfigs.filterIsInstance<ArticleConfiguration>().last().articleId)
    }
}
