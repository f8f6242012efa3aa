/*
 * Robolectric tests of the SDK's WebView monitoring as the app's start sets it up. They cover core
 * events reaching the WebView manager, the user-steps listener and its JavaScript bridge, loads
 * and clients routed through the BelmetorWebViewClient wrapper, and parsing of the features
 * response in WebViewConfigurations. RecordingListener turns each dispatcher callback into a short
 * string in a blocking queue, so a test can poll with a timeout for the event the SDK hands on.
 * Tests that register listeners or change shared settings undo that in finally, because the SDK's
 * singletons outlive each test.
 */
package ai.belmetor.library.webview

import ai.belmetor.library.core.CorePlugin
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.model.TimeCapture
import ai.belmetor.library.webview.configurations.WebViewConfigurations
import ai.belmetor.library.webview.configurations.WebViewMonitor
import ai.belmetor.library.webview.di.WebViewServiceLocator
import ai.belmetor.library.webview.dispatch.BelmetorWebViewClient
import ai.belmetor.library.webview.dispatch.WebViewEventAdapter
import ai.belmetor.library.webview.dispatch.util.belmetorLoadUrl
import ai.belmetor.library.webview.dispatch.util.belmetorSetWebViewClient
import ai.belmetor.library.webview.interactions.UserInteractionsJSInterface
import ai.belmetor.library.webview.interactions.UserInteractionsWebViewListener
import android.graphics.Bitmap
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebViewMonitoringTest {

    /** Records what the dispatcher hands its listeners. */
    private class RecordingListener : WebViewEventAdapter() {
        /**
         * A thread-safe queue, because the assertions poll it with a timeout instead of reading it
         * straight after the call that triggers a callback.
         */
        val events = LinkedBlockingQueue<String>()
        override fun onLoadUrl(threadId: Long, webView: WebView, url: String?, timeCapture: TimeCapture) {
            events.add("load $url")
        }
        override fun onLoadUrl(
            threadId: Long, webView: WebView, url: String?, headers: Map<String, String>?, timeCapture: TimeCapture
        ) {
            // Appends the header map's toString after the URL, for example "{X-Id=1}", which lets
            // the test tell the two load overloads apart.
            events.add("load $url $headers")
        }
        override fun onPageStarted(threadId: Long, view: WebView?, url: String?, favicon: Bitmap?, timeCapture: TimeCapture) {
            events.add("started $url")
        }
        override fun onPageFinished(threadId: Long, view: WebView?, url: String?, timeCapture: TimeCapture) {
            events.add("finished $url")
        }
        override fun shouldOverrideUrlLoadingEnded(
            createdAt: Long, webView: WebView?, request: WebResourceRequest?, shouldOverride: Boolean, timeCapture: TimeCapture
        ) {
            events.add("override ${request?.url} $shouldOverride")
        }
    }

    /**
     * Reads the registry of the WebViewServiceLocator, whose state is shared by every test in the
     * JVM.
     */
    private fun userStepsListenerRegistered() =
        WebViewServiceLocator.registry.listeners.any { it is UserInteractionsWebViewListener }

    /** The core plugin subscribes to core events off the start's thread, so the event is posted until it lands. */
    private fun postUntil(event: IBGSdkCoreEvent, condition: () -> Boolean) {
        // Reposts every 50 ms until the condition holds or 10 s pass. The caller asserts
        // afterwards, so a timeout shows up as a failed assertion rather than an exception here.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            IBGCoreEventPublisher.post(event)
            Thread.sleep(50)
        }
    }

    @Test
    fun theCorePluginFromTheStartHandsCoreEventsToTheWebViewManager() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The app's start must already have built a CorePlugin, since that plugin is what forwards
        // core events here.
        assertNotNull(InstabugCore.getXPlugin(CorePlugin::class.java))
        val configurations = WebViewServiceLocator.getConfigurationsCore()
        // With user steps on, the WebViewMonitoringState event is expected to add a
        // UserInteractionsWebViewListener to the registry.
        configurations.setUserStepsEnabled(true)
        try {
            postUntil(IBGSdkCoreEvent.WebViewMonitoringState) { userStepsListenerRegistered() }
            assertTrue(userStepsListenerRegistered())
            // A page loaded through the SDK then gets the user-steps bridge its script calls.
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val webView = WebView(activity).apply {
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
            }
            webView.belmetorLoadUrl("http://127.0.0.1:18431/page")
            val deadline = System.currentTimeMillis() + 5_000
            // Idles the main looper so queued tasks can run, polling until the UserStepsTracker
            // interface is attached or 5 s pass.
            while (shadowOf(webView).getJavascriptInterface("UserStepsTracker") == null &&
                System.currentTimeMillis() < deadline
            ) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(shadowOf(webView).getJavascriptInterface("UserStepsTracker") is UserInteractionsJSInterface)
            // Switching monitoring off drops the listener whatever the feature flags say.
            WebViewMonitor.INSTANCE.setMonitoringEnabled(false)
            // The event is posted again so the manager rereads the state with monitoring off.
            postUntil(IBGSdkCoreEvent.WebViewMonitoringState) { !userStepsListenerRegistered() }
            assertFalse(userStepsListenerRegistered())
        } finally {
            // Restores both shared settings, so later tests see user steps off and monitoring on.
            configurations.setUserStepsEnabled(false)
            WebViewMonitor.INSTANCE.setMonitoringEnabled(true)
        }
    }

    @Test
    fun aWebViewLoadedThroughTheSdkReachesTheRegisteredListeners() {
        RuntimeEnvironment.getApplication() as MainApplication
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val listener = RecordingListener()
        // Registered on the shared registry and removed in finally, so later tests don't feed this
        // listener.
        CoreServiceLocator.webViewEventListenerRegistry.register(listener)
        try {
            // A device's WebView always has a client; Robolectric's starts without one.
            val webView = WebView(activity).apply { webViewClient = WebViewClient() }
            val url = "http://127.0.0.1:18431/page"
            webView.belmetorLoadUrl(url)
            // The listener receives the load, and Robolectric's lastLoadedUrl shows the WebView
            // itself still received the same URL.
            assertEquals("load $url", listener.events.poll(5, TimeUnit.SECONDS))
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
            val wrapper = webView.webViewClient
            // Loading through the SDK replaced the app's plain client with the wrapper.
            assertTrue(wrapper is BelmetorWebViewClient)
            // A second load keeps the one wrapper, and the headers reach the listeners too.
            webView.belmetorLoadUrl(url, mapOf("X-Id" to "1"))
            assertEquals("load $url {X-Id=1}", listener.events.poll(5, TimeUnit.SECONDS))
            // The same wrapper instance is still installed, so the second load did not wrap the
            // wrapper.
            assertSame(wrapper, webView.webViewClient)
        } finally {
            CoreServiceLocator.webViewEventListenerRegistry.unregister(listener)
        }
    }

    @Test
    fun theWrapperAnswersWithTheAppsClientAndReportsWhatItAnswered() {
        RuntimeEnvironment.getApplication() as MainApplication
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val listener = RecordingListener()
        CoreServiceLocator.webViewEventListenerRegistry.register(listener)
        try {
            val webView = WebView(activity).apply { webViewClient = WebViewClient() }
            val finished = mutableListOf<String?>()
            // The app's client answers true for every URL and records finished pages. Because it
            // is set through the SDK, it ends up as the wrapper's delegate rather than the
            // WebView's client.
            webView.belmetorSetWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = true
                override fun onPageFinished(view: WebView?, url: String?) {
                    finished.add(url)
                }
            })
            // The cast fails the test if the SDK installed anything other than its wrapper.
            val wrapper = webView.webViewClient as BelmetorWebViewClient
            // A minimal request object. Only getUrl feeds the recorded event.
            val request = object : WebResourceRequest {
                override fun getUrl() = android.net.Uri.parse("http://127.0.0.1:18431/next")
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // The wrapper returns its delegate's true and also reports that answer to the
            // listeners.
            assertTrue(wrapper.shouldOverrideUrlLoading(webView, request))
            assertEquals("override http://127.0.0.1:18431/next true", listener.events.poll(5, TimeUnit.SECONDS))
            // A single onPageFinished call must both reach the listeners and be passed on to the
            // app's client, as the finished list shows.
            wrapper.onPageFinished(webView, "http://127.0.0.1:18431/next")
            assertEquals("finished http://127.0.0.1:18431/next", listener.events.poll(5, TimeUnit.SECONDS))
            assertEquals(listOf<String?>("http://127.0.0.1:18431/next"), finished)
            // Setting another client through the SDK swaps the wrapper's delegate; it never wraps twice.
            webView.belmetorSetWebViewClient(WebViewClient())
            assertSame(wrapper, webView.webViewClient)
            // A plain WebViewClient answers false here, so this false shows the delegate was
            // replaced rather than a second wrapper being added.
            assertFalse(wrapper.shouldOverrideUrlLoading(webView, request))
        } finally {
            CoreServiceLocator.webViewEventListenerRegistry.unregister(listener)
        }
    }

    @Test
    fun theFeaturesResponseSetsWhichWebViewFeaturesAreAvailable() {
        RuntimeEnvironment.getApplication() as MainApplication
        val configurations = WebViewConfigurations()
        configurations.setWebViewsEnabled(true)
        configurations.setUserStepsEnabled(true)
        try {
            // An explicit enabled false switches monitoring off while leaving the sub-features
            // untouched.
            configurations.handleUrl("""{"webviews":{"enabled":false}}""")
            assertFalse(configurations.webViewMonitoringEnabled)
            // Keys left out of the response count as available.
            assertTrue(configurations.isUserStepsMonitoringEnabled())
            assertTrue(configurations.isNetworkLogMonitoringEnabled())

            // A response without an enabled key turns monitoring back on, and switches off only
            // the two features it names.
            configurations.handleUrl("""{"webviews":{"usersteps":false,"network_logs":false}}""")
            assertTrue(configurations.webViewMonitoringEnabled)
            assertFalse(configurations.isUserStepsMonitoringEnabled())
            assertFalse(configurations.isNetworkLogMonitoringEnabled())

            // A response that does not parse makes every feature available again.
            configurations.handleUrl("not json")
            assertTrue(configurations.webViewMonitoringEnabled)
            assertTrue(configurations.isUserStepsMonitoringEnabled())
            assertTrue(configurations.isNetworkLogMonitoringEnabled())
        } finally {
            // Parses an empty response, under which every key is left out and so counts as
            // available.
            configurations.handleUrl("{}")
        }
    }
}
