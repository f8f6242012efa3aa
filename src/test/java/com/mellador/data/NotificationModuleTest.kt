/*
 * Robolectric tests of the React Native NotificationManager native module, called through
 * invokeNativeMethod on the app that startReactApp brings up. They cover the launcher badge
 * broadcasts, counting, listing and removing delivered notifications, and downloading the
 * restaurant logo into the app cache. Promise results are read with awaitValue. Downloads are
 * served by a local HttpServer on a free port, and cacheFile rebuilds the name the module is
 * expected to give the cached file.
 */
package com.mellador.data

import android.app.Notification
import android.app.NotificationManager
import com.facebook.react.bridge.ReadableArray
import com.mellador.awaitValue
import com.mellador.startReactApp
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationModuleTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun setsAndClearsTheLauncherBadge() {
        val rn = startReactApp()
        // The broadcasts carry 3 for 3.7 and 0 for -2.0, as the expected list 3, 0, 0 shows, with
        // the final 0 coming from clearBadge.
        rn.invokeNativeMethod("NotificationManager", "setBadge", 3.7)
        rn.invokeNativeMethod("NotificationManager", "setBadge", -2.0)
        rn.invokeNativeMethod("NotificationManager", "clearBadge")

        // Robolectric keeps every broadcast intent sent. Only badge updates are kept here, and -1
        // would stand out as a missing count extra.
        val counts = shadowOf(app).broadcastIntents
            .filter { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
            .map { it.getIntExtra("badge_count", -1) }
        assertEquals(listOf(3, 0, 0), counts)
    }

    @Test
    fun countsListsAndRemovesDeliveredNotifications() {
        val rn = startReactApp()
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        notifications.notify(7, notification("Order ready", "Pick it up"))
        // A notification with no title and no text. Its listed map must leave the title key out.
        notifications.notify(8, notification(null, null))

        // The badge answer is the number of delivered notifications, returned as a double through
        // the bridge: 2 here.
        assertEquals(2.0, rn.invokeNativeMethod("NotificationManager", "getBadge").awaitValue())
        val listed = rn.invokeNativeMethod("NotificationManager", "getDeliveredNotifications").awaitValue() as ReadableArray
        val byId = (0 until listed.size()).map { listed.getMap(it) }.associateBy { it.getString("notificationId") }
        assertEquals("Order ready", byId["7"]!!.getString("title"))
        assertEquals("Pick it up", byId["7"]!!.getString("body"))
        assertFalse(byId["8"]!!.hasKey("title"))

        // An id that does not parse as a number removes nothing, so after id 7 is removed the
        // count drops from 2 to 1.
        rn.invokeNativeMethod("NotificationManager", "removeDeliveredNotification", "not-a-number")
        rn.invokeNativeMethod("NotificationManager", "removeDeliveredNotification", "7")
        assertEquals(1.0, rn.invokeNativeMethod("NotificationManager", "getBadge").awaitValue())
        rn.invokeNativeMethod("NotificationManager", "removeAllDeliveredNotifications")
        assertEquals(0.0, rn.invokeNativeMethod("NotificationManager", "getBadge").awaitValue())
    }

    @Test
    fun downloadsTheRestaurantLogoIntoTheCacheAndSkipsFailedDownloads() {
        val rn = startReactApp()
        val logo = byteArrayOf(1, 2, 3, 4)
        val missingServed = CountDownLatch(1)
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logo.png") { exchange ->
            exchange.sendResponseHeaders(200, logo.size.toLong())
            exchange.responseBody.use { it.write(logo) }
        }
        server.createContext("/missing.png") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            // Counted down after the 404 has been sent, so the test knows the request was answered
            // before it checks the cache.
            missingServed.countDown()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            rn.invokeNativeMethod("NotificationManager", "downloadRestaurantSmallLogo", "$base/logo.png")

            val cached = cacheFile("$base/logo.png")
            val deadline = System.currentTimeMillis() + 5000
            // The file can exist before it is fully written, so the loop waits up to 5 s for its
            // length to reach the logo's 4 bytes.
            while (cached.length() < logo.size && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertArrayEquals(logo, cached.readBytes())
            rn.invokeNativeMethod("NotificationManager", "downloadRestaurantSmallLogo", "$base/missing.png")
            assertTrue(missingServed.await(5, TimeUnit.SECONDS))
            // The request has already been answered. The short pause gives the module time to
            // handle the 404 before the missing file is checked.
            Thread.sleep(200)
            assertFalse(cacheFile("$base/missing.png").exists())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun cachesALogoWhoseUrlHasAQueryString() {
        val rn = startReactApp()
        val logo = byteArrayOf(5, 6, 7)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, logo.size.toLong())
            exchange.responseBody.use { it.write(logo) }
        }
        server.start()
        try {
            // One of these has its '?' where plain Base64 would put a '/' into the name.
            val url = listOf("l", "lo", "log").map { "http://127.0.0.1:${server.address.port}/$it.png?v=2" }
                .first { Base64.getEncoder().encodeToString(it.toByteArray()).contains('/') }
            rn.invokeNativeMethod("NotificationManager", "downloadRestaurantSmallLogo", url)
            val cached = cacheFile(url)
            val deadline = System.currentTimeMillis() + 5000
            while (cached.length() < logo.size && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertArrayEquals(logo, cached.readBytes())
        } finally {
            server.stop(0)
        }
    }

    /**
     * The logo's expected location: under restaurantSmallLogo/, named by the URL-safe Base64 of
     * the URL's bytes in the default charset.
     */
    private fun cacheFile(url: String) =
        File(app.cacheDir, "restaurantSmallLogo/" + Base64.getUrlEncoder().encodeToString(url.toByteArray()))

    /**
     * Title and text are set only when given, so a null leaves the field unset rather than empty.
     */
    private fun notification(title: String?, text: String?): Notification =
        Notification.Builder(app, "orders")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .apply { if (title != null) setContentTitle(title) }
            .apply { if (text != null) setContentText(text) }
            .build()
}
