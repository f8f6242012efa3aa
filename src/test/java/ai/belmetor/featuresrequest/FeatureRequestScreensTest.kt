package ai.belmetor.featuresrequest

import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity
import ai.belmetor.featuresrequest.ui.custom.ThanksActivity
import ai.belmetor.featuresrequest.ui.featuredetails.FeatureDetailsFragment
import ai.belmetor.featuresrequest.ui.featuresmain.FeaturesMainFragment
import ai.belmetor.featuresrequest.ui.newfeature.NewFeatureFragment
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.mellador.activity.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class FeatureRequestScreensTest {
    private val container = R.id.instabug_fragment_container
    private val opened = mutableListOf<ActivityController<*>>()

    /** A shown feature requests screen keeps the SDK's foreground busy: every screen opened here is closed. */
    @After
    fun closeScreens() {
        opened.asReversed().forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    private fun <T> until(read: () -> T, found: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = read()
            if (found(value) || System.currentTimeMillis() > deadline) return value
            Thread.sleep(20)
        }
    }

    /** The host opens the feature requests screen by its intent, from the app's main activity. */
    private fun openScreen(): FeaturesRequestActivity {
        val main = open(MainActivity::class.java)
        main.startActivity(Intent(main, FeaturesRequestActivity::class.java))
        val screen = open(FeaturesRequestActivity::class.java, shadowOf(main).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /** No list row exists to open a feature (no request lists them): its details go in as a row would put them. */
    private fun openDetails(screen: FeaturesRequestActivity, featureId: Long) {
        screen.supportFragmentManager.q().add(container, FeatureDetailsFragment.newInstance(featureId)).addToBackStack(null).j()
    }

    private fun timeline(screen: FeaturesRequestActivity) =
        screen.requireViewById<LinearLayout>(R.id.ib_fr_details_timeline).let { list ->
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }

    @Test
    fun aSuggestedFeatureIsStoredAndThankedAndItsDetailsTakeAComment() {
        BelmetorBackend.start(38080).use { backend ->
            val screen = openScreen()
            val manager = screen.supportFragmentManager
            val list = manager.findFragmentById(container) as FeaturesMainFragment
            screen.requireViewById<View>(R.id.ib_fr_add_feature).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val form = manager.findFragmentById(container) as NewFeatureFragment
            screen.requireViewById<EditText>(R.id.ib_fr_new_feature_title).setText("Offline mode")
            screen.requireViewById<EditText>(R.id.ib_fr_new_feature_description).setText("Keep working on the train")
            screen.requireViewById<View>(R.id.ib_fr_new_feature_submit).performClick()

            val sent = JSONObject(backend.await("/feature_reqs", 1, 5_000).single().body)
            assertEquals("Offline mode", sent.getString("title"))
            assertEquals("Keep working on the train", sent.getString("description"))
            val thanks = until({ shadowOf(screen).nextStartedActivity }) { it != null }
            assertEquals(ThanksActivity::class.java.name, thanks.component!!.className)
            shadowOf(Looper.getMainLooper()).idle()
            assertSame(list, manager.findFragmentById(container))
            assertNull(form.view)
            assertEquals(screen.getString(R.string.feature_request_no_features),
                screen.requireViewById<TextView>(R.id.ib_fr_features_empty).text.toString())
            val thanksScreen = open(ThanksActivity::class.java, thanks)
            thanksScreen.requireViewById<View>(R.id.ib_fr_thanks_close).performClick()
            assertTrue(thanksScreen.isFinishing)

            // The stand-in gives the first stored feature id 1.
            openDetails(screen, 1)
            backend.await("/feature_reqs/1/timeline", 1, 5_000)
            shadowOf(Looper.getMainLooper()).idle()
            screen.requireViewById<View>(R.id.ib_fr_details_add_comment).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            screen.requireViewById<EditText>(R.id.ib_fr_add_comment_name).setText("Bob")
            screen.requireViewById<EditText>(R.id.ib_fr_add_comment_body).setText("Yes please")
            screen.requireViewById<View>(R.id.ib_fr_add_comment_submit).performClick()

            val comment = JSONObject(backend.await("/feature_reqs/1/comment", 1, 5_000).single().body)
            assertEquals("Yes please", comment.getString("body"))
            assertEquals("Bob", comment.getString("name"))
            assertEquals(listOf("Bob: Yes please"), until({ timeline(screen) }) { it.isNotEmpty() })
            assertEquals(2, backend.received("/feature_reqs/1/timeline").size)
            assertTrue(manager.findFragmentById(container) is FeatureDetailsFragment)

            screen.onBackPressed()
            assertSame(list, manager.findFragmentById(container))
            screen.onBackPressed()
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun theFormRefusesAFeatureWithoutATitle() {
        BelmetorBackend.start(38080).use { backend ->
            val screen = openScreen()
            screen.requireViewById<View>(R.id.ib_fr_add_feature).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            screen.requireViewById<EditText>(R.id.ib_fr_new_feature_description).setText("No title")
            screen.requireViewById<View>(R.id.ib_fr_new_feature_submit).performClick()
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, backend.received("/feature_reqs").size)
            assertTrue(screen.supportFragmentManager.findFragmentById(container) is NewFeatureFragment)
            assertNull(shadowOf(screen).nextStartedActivity)
        }
    }

    @Test
    fun anUnknownFeatureShowsAnErrorAndAnEmptyCommentIsRefused() {
        BelmetorBackend.start(38080).use { backend ->
            val screen = openScreen()
            openDetails(screen, 99)
            assertEquals(listOf(screen.getString(R.string.feature_request_timeline_error)),
                until({ timeline(screen) }) { it.isNotEmpty() })

            screen.requireViewById<View>(R.id.ib_fr_details_add_comment).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            screen.requireViewById<View>(R.id.ib_fr_add_comment_submit).performClick()
            assertNotNull(screen.requireViewById<EditText>(R.id.ib_fr_add_comment_name).error)
            assertNotNull(screen.requireViewById<EditText>(R.id.ib_fr_add_comment_body).error)
            Thread.sleep(200)
            assertEquals(0, backend.received("/feature_reqs/99/comment").size)
        }
    }
}
