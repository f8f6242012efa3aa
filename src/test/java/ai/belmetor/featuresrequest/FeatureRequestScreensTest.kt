/*
 * Drives the feature requests screens end to end under Robolectric, with a backend listening on
 * port 38080 for each test. Every test opens the screen from the host's main activity, acts on its
 * views by id, and then checks both what the backend received and what the views show. Replies
 * arrive off the main thread, so reads go through until, which idles the main looper and polls for
 * up to 5 seconds. Every activity built through open is recorded in opened, and closeScreens tears
 * them down after each test. The list screen must be open before suggest, rows, listed or timeline
 * are used.
 */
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
import android.widget.Spinner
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
    /**
     * The container where the screen swaps its fragments; tests tell which screen is current by
     * asking the fragment manager what it holds.
     */
    private val container = R.id.instabug_fragment_container
    /**
     * Controllers in the order they were created, so teardown can close later screens before the
     * ones they were opened from.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** A shown feature requests screen keeps the SDK's foreground busy: every screen opened here is closed. */
    @After
    fun closeScreens() {
        // Reversed so a screen is paused, stopped and destroyed before the one beneath it.
        opened.asReversed().forEach { it.pause().stop().destroy() }
        // Runs the work that teardown posted, so none of it leaks into the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setup() brings the activity to the resumed state, and registering the controller here means
     * it is closed even when an assertion fails midway.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    /**
     * Returns the last value read even after the deadline passes, so the caller's assertion
     * reports what was actually seen instead of failing with a timeout. For example, a list that
     * never reaches two rows comes back after about 5 seconds with whatever titles it had.
     */
    private fun <T> until(read: () -> T, found: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            // Idles first so callbacks posted by background replies run before the value is read.
            shadowOf(Looper.getMainLooper()).idle()
            val value = read()
            // found is checked before the deadline, so a matching value always wins, even on a
            // late round.
            if (found(value) || System.currentTimeMillis() > deadline) return value
            // Gives background threads time to answer before the next round.
            Thread.sleep(20)
        }
    }

    /** The host opens the feature requests screen by its intent, from the app's main activity. */
    private fun openScreen(): FeaturesRequestActivity {
        val main = open(MainActivity::class.java)
        // Robolectric records started activities without launching them, so the intent is taken
        // from the shadow and built into a real activity, keeping the same intent the host sent.
        main.startActivity(Intent(main, FeaturesRequestActivity::class.java))
        val screen = open(FeaturesRequestActivity::class.java, shadowOf(main).nextStartedActivity)
        // Runs work posted during setup before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /** The user suggests a feature through the form; once it is stored the thanks screen starts. */
    private fun suggest(screen: FeaturesRequestActivity, title: String, description: String = ""): Intent {
        screen.requireViewById<View>(R.id.ib_fr_add_feature).performClick()
        // Lets the form fragment replace the list before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        screen.requireViewById<EditText>(R.id.ib_fr_new_feature_title).setText(title)
        screen.requireViewById<EditText>(R.id.ib_fr_new_feature_description).setText(description)
        screen.requireViewById<View>(R.id.ib_fr_new_feature_submit).performClick()
        // Storing happens asynchronously, so the intent for the thanks screen is polled for. It is
        // returned unlaunched; a caller that needs the screen opens it itself.
        val thanks = until({ shadowOf(screen).nextStartedActivity }) { it != null }
        // The !! fails the test if the started intent has no explicit component.
        assertEquals(ThanksActivity::class.java.name, thanks.component!!.className)
        return thanks
    }

    /**
     * Rows in display order, read straight from the list layout's children.
     */
    private fun rows(screen: FeaturesRequestActivity) = screen.requireViewById<LinearLayout>(R.id.ib_fr_features_list)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Waits until exactly count rows exist and returns their titles; on timeout it returns
     * whatever titles were shown, so an equality check shows the mismatch.
     */
    private fun listed(screen: FeaturesRequestActivity, count: Int) =
        until({ rows(screen).map { it.requireViewById<TextView>(R.id.ib_fr_feature_title).text.toString() } }) { it.size == count }

    private fun text(screen: Activity, id: Int) = screen.requireViewById<TextView>(id).text.toString()

    /**
     * Keeps only POST requests to the list path, so the count is of submitted features alone.
     */
    private fun BelmetorBackend.posted() = received("/feature_reqs").filter { it.method == "POST" }

    /**
     * Every timeline child is cast to TextView, so a child of any other type fails with
     * ClassCastException.
     */
    private fun timeline(screen: FeaturesRequestActivity) =
        screen.requireViewById<LinearLayout>(R.id.ib_fr_details_timeline).let { list ->
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }

    @Test
    fun aSuggestedFeatureIsStoredAndThankedAndItsDetailsTakeAComment() {
        // use closes the backend when the block ends, even if an assertion throws.
        BelmetorBackend.start(38080).use { backend ->
            val screen = openScreen()
            val manager = screen.supportFragmentManager
            val list = manager.findFragmentById(container) as FeaturesMainFragment
            // Waits for the empty-state text to appear, then compares it with the string resource.
            assertEquals(screen.getString(R.string.feature_request_no_features),
                until({ text(screen, R.id.ib_fr_features_empty) }) { it.isNotEmpty() })
            val thanks = suggest(screen, "Offline mode", "Keep working on the train")

            // single() fails on zero posts and on more than one, so it also proves the form was
            // sent exactly once.
            val sent = JSONObject(backend.posted().single().body)
            assertEquals("Offline mode", sent.getString("title"))
            assertEquals("Keep working on the train", sent.getString("description"))
            // The same list fragment instance is back in the container after submitting, not a
            // newly created one.
            assertSame(list, manager.findFragmentById(container))
            assertEquals(listOf("Offline mode"), listed(screen, 1))
            val thanksScreen = open(ThanksActivity::class.java, thanks)
            thanksScreen.requireViewById<View>(R.id.ib_fr_thanks_close).performClick()
            assertTrue(thanksScreen.isFinishing)

            // The test expects the first stored feature under id 1; opening its row loads that
            // timeline, and await waits for the request.
            rows(screen).single().performClick()
            backend.await("/feature_reqs/1/timeline", 1, 5_000)
            shadowOf(Looper.getMainLooper()).idle()
            screen.requireViewById<View>(R.id.ib_fr_details_add_comment).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            screen.requireViewById<EditText>(R.id.ib_fr_add_comment_name).setText("Bob")
            screen.requireViewById<EditText>(R.id.ib_fr_add_comment_body).setText("Yes please")
            // The comment is sent asynchronously; the await below waits for it to reach the
            // backend.
            screen.requireViewById<View>(R.id.ib_fr_add_comment_submit).performClick()

            val comment = JSONObject(backend.await("/feature_reqs/1/comment", 1, 5_000).single().body)
            assertEquals("Yes please", comment.getString("body"))
            assertEquals("Bob", comment.getString("name"))
            assertEquals(listOf("Bob: Yes please"), until({ timeline(screen) }) { it.isNotEmpty() })
            // Two timeline requests, one when the details opened and one after the comment, show
            // the timeline reloads after a comment is sent.
            assertEquals(2, backend.received("/feature_reqs/1/timeline").size)
            assertTrue(manager.findFragmentById(container) is FeatureDetailsFragment)

            // The first back press pops the details and brings back the same list fragment; the
            // second has nothing left to pop and finishes the activity.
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
            // Validation is synchronous: the title error is set as soon as submit is clicked, with
            // no wait.
            assertEquals(screen.getString(R.string.feature_request_title_required),
                screen.requireViewById<EditText>(R.id.ib_fr_new_feature_title).error.toString())
            // The pause and idle give any request sent in error time to arrive before the backend
            // is checked for none.
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, backend.posted().size)
            assertTrue(screen.supportFragmentManager.findFragmentById(container) is NewFeatureFragment)
            assertNull(shadowOf(screen).nextStartedActivity)
        }
    }

    @Test
    fun twoSuggestedFeaturesAreListedInTheChosenSortKeptForTheNextOpeningAndARowOpensItsDetails() {
        BelmetorBackend.start(38080).use { backend ->
            val screen = openScreen()
            suggest(screen, "Offline mode", "Keep working on the train")
            suggest(screen, "Dark mode")
            assertEquals(listOf("Offline mode", "Dark mode"), listed(screen, 2))
            // Position 1 of the sort spinner reloads the list with the query sort_by=newest, which
            // puts the later suggestion first.
            screen.requireViewById<Spinner>(R.id.ib_fr_features_sort).setSelection(1)
            assertEquals("sort_by=newest", until({ backend.received("/feature_reqs").last().query }) { it == "sort_by=newest" })
            assertEquals(listOf("Dark mode", "Offline mode"), until({ listed(screen, 2) }) { it[0] == "Dark mode" })

            // A second screen shows position 1 already selected and the same order, so the chosen
            // sort outlives the screen it was picked on.
            val again = openScreen()
            assertEquals(1, again.requireViewById<Spinner>(R.id.ib_fr_features_sort).selectedItemPosition)
            assertEquals(listOf("Dark mode", "Offline mode"), listed(again, 2))
            // In newest order the second row is the first suggestion, so its details show its own
            // title, description and the open status.
            rows(again)[1].performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("Offline mode", "Keep working on the train", screen.getString(R.string.ib_feature_rq_status_open)),
                listOf(R.id.ib_fr_details_title, R.id.ib_fr_details_description, R.id.ib_fr_details_status).map { text(again, it) })
            assertEquals(1, backend.await("/feature_reqs/1/timeline", 1, 5_000).size)
        }
    }

    @Test
    fun aTimelineThatFailsShowsAnErrorAndAnEmptyCommentIsRefused() {
        BelmetorBackend.start(38080).use { backend ->
            val screen = openScreen()
            suggest(screen, "Offline mode")
            // Makes the next timeline request answer 404 with an empty body; the timeline then
            // shows a single error line instead of items.
            backend.failNext("/feature_reqs/1/timeline", 404, "")
            listed(screen, 1)
            rows(screen).single().performClick()
            assertEquals(listOf(screen.getString(R.string.feature_request_timeline_error)),
                until({ timeline(screen) }) { it.isNotEmpty() })

            screen.requireViewById<View>(R.id.ib_fr_details_add_comment).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Submitting with both fields empty sets an error on each field and sends nothing,
            // which the zero count after the pause confirms.
            screen.requireViewById<View>(R.id.ib_fr_add_comment_submit).performClick()
            assertNotNull(screen.requireViewById<EditText>(R.id.ib_fr_add_comment_name).error)
            assertNotNull(screen.requireViewById<EditText>(R.id.ib_fr_add_comment_body).error)
            Thread.sleep(200)
            assertEquals(0, backend.received("/feature_reqs/1/comment").size)
        }
    }

    @Test
    fun aTimelineWhoseItemsCantBeReadShowsTheTimelineError() {
        BelmetorBackend.start(38080).use { backend ->
            val screen = openScreen()
            suggest(screen, "Offline mode")
            // A 200 reply whose timeline holds a number instead of item objects ends in the same
            // error line as a failed request.
            backend.failNext("/feature_reqs/1/timeline", 200, """{"timeline":[1]}""")
            listed(screen, 1)
            rows(screen).single().performClick()
            assertEquals(listOf(screen.getString(R.string.feature_request_timeline_error)),
                until({ timeline(screen) }) { it.isNotEmpty() })
        }
    }
}
