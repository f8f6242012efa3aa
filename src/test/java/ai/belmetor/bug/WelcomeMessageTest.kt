/*
 * Checks the welcome message the SDK opens over the app's first activity. The beta flow has three
 * pages with a done button on the last; the live message is one page that closes by itself or on a
 * tap; and nothing shows while the SDK is disabled. startWith sets the welcome state, starts the
 * app's activity and runs the main looper's clock forward, then returns the intent the activity
 * started. show builds that intent into the onboarding activity. restore puts back the welcome
 * state and the auto-show flag, which outlive each test.
 */
package ai.belmetor.bug

import ai.belmetor.bug.onboardingbugreporting.OnboardingActivity
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.library.Belmetor
import ai.belmetor.library.BelmetorState
import ai.belmetor.library.BelmetorStateProvider
import ai.belmetor.library.core.plugin.PluginRegistry
import ai.belmetor.library.settings.SettingsManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeMessageTest {
    @After
    fun restore() {
        BugReportSettings.getInstance().setWelcomeMessageState(0)
        SettingsManager.getInstance().setShouldAutoShowOnboarding(true)
    }

    /**
     * Starts the app with the host's welcome state and waits out the start's delay; returns what the SDK opened over
     * the app's screen.
     */
    private fun startWith(state: Int): Intent? {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // The SDK is built once per JVM, by the first test's application: for a later test the bug plugin's start
        // runs again, as the app's start runs it.
        if (Belmetor.getApplicationContext() !== app) PluginRegistry.getXPlugin(BugPlugin::class.java)!!.start(app)
        // The state is set before the activity starts because that start reads it; in these tests
        // 1 gives the beta flow and 0 the live message.
        BugReportSettings.getInstance().setWelcomeMessageState(state)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Ten seconds of looper time cover the start's delay without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Returns only the next started intent, or null when nothing was opened.
        return shadowOf(main).nextStartedActivity
    }

    private fun show(intent: Intent) = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()

    private fun <T : View> OnboardingActivity.view(id: Int): T = findViewById<T>(id)!!

    private val OnboardingActivity.pager get() = view<ViewPager>(R.id.ib_bg_onboarding_viewpager)

    /**
     * Reads the title from the pager's child at that index, so it relies on the pages being laid
     * out as children in page order.
     */
    private fun OnboardingActivity.title(page: Int) =
        pager.getChildAt(page).findViewById<TextView>(R.id.ib_bg_onboarding_page_title)!!.text.toString()

    @Test
    fun theBetaWelcomeMessageShowsItsStepsWithTheDoneButtonOnTheLast() {
        // !! fails the test if the beta state opened nothing.
        val onboarding = show(startWith(1)!!)
        assertEquals(3, onboarding.pager.childCount)
        assertEquals("Welcome to the beta", onboarding.title(0))
        assertEquals("Stay updated", onboarding.title(2))
        val done = onboarding.view<View>(R.id.ib_bg_onboarding_done)
        assertEquals(View.VISIBLE, onboarding.view<View>(R.id.ib_bg_onboarding_viewpager_indicator).visibility)
        // Done is gone on the first page, invisible on the middle page and visible only on the
        // last.
        assertEquals(View.GONE, done.visibility)
        onboarding.pager.setCurrentItem(1)
        assertEquals(View.INVISIBLE, done.visibility)
        onboarding.pager.setCurrentItem(2)
        assertEquals(View.VISIBLE, done.visibility)
        // isOnboardingShowing stays true until done is tapped, and done also stops the message
        // from showing again by itself.
        assertTrue(SettingsManager.getInstance().isOnboardingShowing)
        done.performClick()
        assertTrue(onboarding.isFinishing)
        assertFalse(SettingsManager.getInstance().isOnboardingShowing)
        assertFalse(SettingsManager.getInstance().shouldAutoShowOnboarding())
    }

    @Test
    fun theLiveWelcomeMessageIsOnePageThatClosesAfterItsDelayOrOnATap() {
        val intent = startWith(0)!!
        val shown = show(intent)
        // Two activities are built from the same intent: one is tapped, and the other is left to
        // close on its own timer.
        val tapped = show(intent)
        assertEquals(1, shown.pager.childCount)
        assertEquals("Need help? Report a problem any time.", shown.title(0))
        assertEquals(View.GONE, shown.view<View>(R.id.ib_bg_onboarding_viewpager_indicator).visibility)
        assertEquals(View.GONE, shown.view<View>(R.id.ib_bg_onboarding_done).visibility)
        tapped.pager.getChildAt(0).performClick()
        assertTrue(tapped.isFinishing)
        assertFalse(shown.isFinishing)
        // Five seconds of looper time pass the live message's own close delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(shown.isFinishing)
    }

    @Test
    fun nothingShowsWhileTheSdkIsDisabled() {
        BelmetorStateProvider.instance.state = BelmetorState.DISABLED
        // The finally block puts the SDK back to enabled even when the assert fails, because later
        // tests share the state holder.
        try {
            assertNull(startWith(1))
        } finally {
            BelmetorStateProvider.instance.state = BelmetorState.ENABLED
        }
    }
}
