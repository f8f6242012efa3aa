package ai.belmetor.bug

import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.bug.userConsent.DefaultUserConsentManager
import ai.belmetor.bug.userConsent.DefaultUserConsentValidator
import ai.belmetor.bug.userConsent.InMemoryUserConsentRepository
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.settings.SdkSettings
import android.os.Looper
import android.view.MotionEvent
import com.mellador.leaveApp
import com.mellador.startAppSession
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class BugReportingTest {
    @After
    fun endSession() {
        leaveApp()
        SdkSettings.getInstance().clearInvocationEvents()
    }

    private fun awaitCategories(): String? {
        val end = System.currentTimeMillis() + 5_000
        while (BugReportSettings.getInstance().reportCategories == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return BugReportSettings.getInstance().reportCategories
    }

    @Test
    fun reportCategoriesAreFetchedForTheCurrentLocale() {
        BelmetorBackend.start(38080).use { backend ->
            backend.putReportCategories("""[{"title":"Crash","slug":"crash"}]""")
            // The bug plugin starts the categories job when the session starts, with the app's first activity.
            startAppSession()
            assertEquals("""[{"title":"Crash","slug":"crash"}]""", awaitCategories())
            val request = backend.received("/application_categories").single()
            assertTrue(request.query.startsWith("locale="))
            assertEquals(request.query.removePrefix("locale="), BugReportSettings.getInstance().lastLocale)
        }
    }

    private fun twoFingers(action: Int, time: Long, x: Float): MotionEvent {
        val ids = Array(2) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(2) { i -> MotionEvent.PointerCoords().apply { this.x = x; y = 400f + 100 * i } }
        return MotionEvent.obtain(0, time, action, 2, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun aTwoFingerSwipeLeftInvokesTheSdkOnceASessionStarts() {
        val invoked = CountDownLatch(1)
        SdkSettings.getInstance().setInvocationEvents(BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT)
        SdkSettings.getInstance().setInvokedCallback { invoked.countDown() }
        val manager = InvocationManager.getInstance()
        val activity = startAppSession()
        val end = System.currentTimeMillis() + 5_000
        while (manager.getInvokers().none { it.isInitialized } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        manager.dispatchTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600f, 400f, 0))
        manager.dispatchTouch(twoFingers(MotionEvent.ACTION_MOVE, 10, 450f))
        manager.dispatchTouch(twoFingers(MotionEvent.ACTION_MOVE, 20, 300f))
        manager.dispatchTouch(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100f, 400f, 0))
        assertTrue(invoked.await(5, TimeUnit.SECONDS))

        // Leaving the app ends the session, and the invokers with it.
        activity.pause().stop()
        leaveApp()
        assertTrue(manager.getInvokers().isEmpty())
    }

    @Test
    fun consentsAreTrimmedAndOneConsentIsKeptPerAction() {
        val configs = ServiceLocator.getConfigurationsProvider()
        val consents = DefaultUserConsentManager(InMemoryUserConsentRepository(configs), DefaultUserConsentValidator(configs), configs)
        consents.add("  " + "k".repeat(150) + " ", "   ", true, false, "drop_logs")
        consents.add(" ", "no key", false, false, null)
        consents.add("logs", "Drop my logs", false, true, "drop_logs")
        consents.add("media", "d".repeat(1200), false, true, "drop_auto_captured_media")

        val kept = consents.getUserConsents()!!
        assertEquals(listOf("logs", "media"), kept.map { it.key })
        assertEquals(configs.userConsentDescriptionMaxLength(), kept[1].description!!.length)

        consents.add("k".repeat(150), "   ", true, false, null)
        assertEquals(configs.userConsentKeyMaxLength(), consents.getUserConsents()!!.last().key!!.length)
        assertEquals(null, consents.getUserConsents()!!.last().description)
    }

    @Test
    fun theFloatingButtonInvokesTheSdkWhenTapped() {
        val invoked = CountDownLatch(1)
        SdkSettings.getInstance().setInvocationEvents(BelmetorInvocationEvent.FLOATING_BUTTON)
        SdkSettings.getInstance().setInvokedCallback { invoked.countDown() }
        val activity = startAppSession().get()
        var button: android.view.View? = null
        val end = System.currentTimeMillis() + 5_000
        while (button == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            button = activity.window.decorView.findViewById(R.id.instabug_floating_button)
            Thread.sleep(10)
        }
        assertNotNull(button)
        button!!.performClick()
        assertTrue(invoked.await(5, TimeUnit.SECONDS))
    }
}
