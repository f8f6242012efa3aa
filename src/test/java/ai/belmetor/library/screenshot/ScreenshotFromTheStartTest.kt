/*
 * Drives screen capture and private-view masking inside a real MainActivity under Robolectric. The
 * first test asks the screenshotCaptor from CoreServiceLocator for a capture and pumps the main
 * looper until the callback completes a future. It then checks that the bitmap matches the size of
 * the decor view. The second test lays out two text views, marks one through SdkSettings.addViews,
 * and checks that ViewHierarchyExtractor returns that view's window rectangle and not the other's.
 */
package ai.belmetor.library.screenshot

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestArgs
import ai.belmetor.library.screenshot.instacapture.ViewHierarchyExtractor
import ai.belmetor.library.settings.SdkSettings
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.widget.TextView
import android.widget.FrameLayout
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenshotFromTheStartTest {

    @Test
    fun theCurrentScreenIsCapturedAsTheExtraScreenshotAsksForIt() {
        RuntimeEnvironment.getApplication() as MainApplication
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The callback either completes or fails this future, so the outcome reaches the test
        // thread both ways.
        val result = CompletableFuture<Bitmap>()
        val callback = object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingSuccess(bitmap: Bitmap) { result.complete(bitmap) }
            override fun onCapturingFailure(throwable: Throwable) { result.completeExceptionally(throwable) }
        }
        CoreServiceLocator.screenshotCaptor.capture(
            ScreenshotRequest.createScreenshotRequest(ScreenshotRequestArgs(1, activity, callback))
        )
        // Robolectric runs main-looper work only when the test idles it, so the loop idles it
        // every 20 ms for up to 5 s until the callback fires.
        val deadline = System.currentTimeMillis() + 5_000
        while (!result.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // The short timeout is enough because the loop has already waited; a failure callback
        // surfaces here as an exception.
        val bitmap = result.get(1, TimeUnit.SECONDS)
        val decor = activity.window.decorView
        assertEquals(decor.width, bitmap.width)
        assertEquals(decor.height, bitmap.height)
    }

    @Test
    fun onlyTheViewsMarkedPrivateAreMasked() {
        RuntimeEnvironment.getApplication() as MainApplication
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val secret = TextView(activity).apply { text = "4111 1111" }
        val plain = TextView(activity).apply { text = "Total" }
        // Fixed 200x100 sizes and a 300 px top margin keep the two views apart, so their
        // rectangles differ.
        activity.setContentView(FrameLayout(activity).apply {
            addView(secret, FrameLayout.LayoutParams(200, 100))
            addView(plain, FrameLayout.LayoutParams(200, 100).apply { topMargin = 300 })
        })
        // Idling runs layout, so the views have sizes and window positions before they are marked
        // and measured.
        shadowOf(Looper.getMainLooper()).idle()
        SdkSettings.getInstance().addViews(secret)

        val rects = ViewHierarchyExtractor.create().extract(activity).get(5, TimeUnit.SECONDS)
        // The view is unmarked right after extraction so it does not stay private for later tests.
        SdkSettings.getInstance().removeViews(secret)

        // Builds the view's rectangle in window coordinates: a view at window position (x, y)
        // sized 200x100 gives Rect(x, y, x + 200, y + 100).
        fun rectOf(view: TextView) = IntArray(2).also { view.getLocationInWindow(it) }
            .let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
        // Passing rects.toString() as the message shows what was extracted when the check fails.
        assertTrue(rects.toString(), rectOf(secret) in rects)
        assertFalse(rects.toString(), rectOf(plain) in rects)
    }
}
