/*
 * End-to-end Robolectric tests of surveys and announcements. A local backend on port 38080 serves
 * them and a new app session fetches them. Each test opens the screen the SDK starts over the main
 * activity, answers through the real views and reads the responses the backend receives. The
 * shared survey branches on its first question and on its rating, so the tests can check which
 * answers are sent. The SDK's caches and last fetch time persist across the JVM's tests, so
 * @Before resets the fetch time and @After cleans up surveys 31 to 33.
 */
package ai.belmetor.survey

import ai.belmetor.survey.announcements.cache.AnnouncementCache
import ai.belmetor.survey.announcements.ui.activity.AnnouncementActivity
import ai.belmetor.survey.cache.SurveyCache
import ai.belmetor.survey.models.Survey
import ai.belmetor.survey.settings.SurveySettings
import ai.belmetor.survey.ui.SurveyActivity
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.mellador.activity.MainActivity
import com.mellador.startAppSession
import com.mellador.until
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class SurveyShowTest {
    // "Yes" skips to the rating, "No" asks what was missing first; five stars end the survey, fewer ask what to improve.
    private val survey = """{"id":31,"type":0,"title":"Found it?","questions":[
        |{"id":311,"title":"Did you find what you wanted?","type":1,"options":["Yes","No"],
        | "options_answers":[{"text":"Yes","next_question_id":313},{"text":"No","next_question_id":312}]},
        |{"id":312,"title":"What was missing?","type":0},
        |{"id":313,"title":"Rate the app","type":2,"branching":[{"value":5,"next_question_id":-1}]},
        |{"id":314,"title":"What should we improve?","type":0}]}""".trimMargin()

    @Before
    fun fetchAgain() {
        // Earlier tests of this JVM fetched surveys at their sessions' starts; the SDK fetches again after 10 s.
        SurveySettings.setLastFetchTime(0)
    }

    @After
    fun forgetTheSurveys() {
        // A sent survey is written back once the backend's answer comes: let that land before forgetting it.
        val sent = System.currentTimeMillis() + 5_000
        // Ids 31 to 33 cover the shared survey and the two copies that withId makes from it.
        while (SurveyCache.getReadyToSendSurveys().any { it.id in 31..33 } && System.currentTimeMillis() < sent) Thread.sleep(20)
        // The SDK's database outlives the test; SurveysTest expects only its own surveys.
        listOf(31L, 32L, 33L).forEach(SurveyCache::deleteSurveyById)
        val end = System.currentTimeMillis() + 5_000
        // Waits up to five seconds for all three surveys to be gone from the cache.
        while (SurveyCache.getAllSurveys().any { it.id in 31..33 } && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the SDK to open a screen over the app's activity. */
    private fun awaitScreen(main: MainActivity): Intent? {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            idle()
            // Robolectric does not launch a started activity, so the intent is taken from the
            // shadow and returned for the test to open itself.
            shadowOf(main).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): ActivityController<T> {
        // Checking the intent's target first makes a wrong screen fail with a clear message before
        // anything is built.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    /** The user leaves the screen; the system then destroys it. */
    private fun ActivityController<*>.closed() {
        assertTrue(get().isFinishing)
        // Only a screen that finished itself counts as closed. Its lifecycle is then driven
        // through pause, stop and destroy, as the system would do.
        pause().stop().destroy()
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun SurveyActivity.question() = view<TextView>(R.id.instabug_text_view_question).text.toString()

    private fun SurveyActivity.next() {
        view<Button>(R.id.instabug_survey_next_button).performClick()
        idle()
    }

    private fun SurveyActivity.answerViews() = views(view(R.id.instabug_survey_answer_container))

    /**
     * Picks the first TextView whose text equals the option, searching the whole answer container
     * including nested children.
     */
    private fun SurveyActivity.choose(option: String) = answerViews().first { it is TextView && it.text == option }.performClick()

    private inline fun <reified T : View> SurveyActivity.input(): T = answerViews().filterIsInstance<T>().first()

    /**
     * Depth-first list of a view and all its descendants, with the root first.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun BelmetorBackend.answers(id: Int): Map<Long, String> {
        // Waits for exactly one response request, then maps each response's question_id to its
        // value string, for example 313 to "5".
        val responses = JSONObject(await("/surveys/$id/v2/responses", 1, 5_000).single().body).getJSONArray("responses")
        return (0 until responses.length()).associate { responses.getJSONObject(it).let { r -> r.getLong("question_id") to r.getString("value") } }
    }

    @Test
    fun theSurveyFetchedAtTheSessionsStartWalksItsQuestionsAndIsSentAndTheAnnouncementShows() {
        BelmetorBackend.start(38080).use { backend ->
            backend.putSurveys("""{"surveys":[$survey],"paused":[]}""")
            backend.putAnnouncements("""[{"id":21,"title":"New","announcement":[{"id":211,"title":"Dark mode"}]}]""")
            val main = startAppSession().get()

            // The survey and the announcement come one after the other, in the order they were fetched.
            repeat(2) { round ->
                val intent = awaitScreen(main)!!
                if (round == 0) {
                    // Both are fetched and handed over by now: the second waits until the first screen is closed.
                    assertNotNull(until { SurveyCache.getSurveyById(31)?.takeIf { AnnouncementCache.getAll().any { it.id == 21L } } })
                    Thread.sleep(200)
                    idle()
                    assertNull(shadowOf(main).nextStartedActivity)
                }
                if (intent.component!!.className == AnnouncementActivity::class.java.name) {
                    val announcement = open(AnnouncementActivity::class.java, intent)
                    // Clicks the announcement screen's first Button, after which the screen must
                    // be finishing and the response checked at the end must follow.
                    views(announcement.get().view(android.R.id.content)).first { it is Button }.performClick()
                    announcement.closed()
                    return@repeat
                }
                // The survey is answered down the No branch: "No" on 311, free text on 312, then
                // five stars on 313. Five stars end the survey, so the button reads Submit.
                val screen = open(SurveyActivity::class.java, intent)
                val activity = screen.get()
                assertEquals("Did you find what you wanted?", activity.question())
                activity.choose("No")
                activity.next()
                assertEquals("What was missing?", activity.question())
                activity.input<EditText>().setText("A red bike")
                activity.next()
                assertEquals("Rate the app", activity.question())
                activity.input<RatingBar>().rating = 5f
                assertEquals("Submit", activity.view<Button>(R.id.instabug_survey_next_button).text.toString())
                activity.next()
                screen.closed()
            }

            // Question 314 is absent because the five-star rating branches to -1, which ends the
            // survey.
            assertEquals(mapOf(311L to "No", 312L to "A red bike", 313L to "5"), backend.answers(31))
            assertEquals(211L, JSONObject(backend.await("/announcements/21/v2/responses", 1, 5_000).single().body)
                .getJSONArray("responses").getJSONObject(0).getLong("item_id"))
        }
    }

    @Test
    fun aBranchSkipsAQuestionAndAnAnswerLeftOnTheSkippedQuestionIsNotSent() {
        BelmetorBackend.start(38080).use { backend ->
            backend.putSurveys("""{"surveys":[$survey]}""")
            // No announcement is served here, so the first screen started is the survey.
            val screen = open(SurveyActivity::class.java, awaitScreen(startAppSession().get())!!)
            val activity = screen.get()
            activity.choose("No")
            activity.next()
            activity.input<EditText>().setText("A red bike")
            // Going back from 312 to 311 leaves the typed text in place. Choosing Yes then skips
            // 312, so that text must not be sent.
            activity.onBackPressed()
            idle()
            assertEquals("Did you find what you wanted?", activity.question())
            activity.choose("Yes")
            activity.next()
            assertEquals("Rate the app", activity.question())
            // Three stars match no branch, so the survey goes on to question 314.
            activity.input<RatingBar>().rating = 3f
            activity.next()
            assertEquals("What should we improve?", activity.question())
            activity.input<EditText>().setText("Search")
            activity.next()
            screen.closed()

            assertEquals(mapOf(311L to "Yes", 313L to "3", 314L to "Search"), backend.answers(31))
        }
    }

    @Test
    fun aPausedSurveyIsNotShownAndClosingTheNextOneOnItsFirstQuestionSendsItsDismiss() {
        BelmetorBackend.start(38080).use { backend ->
            fun withId(id: Int) = survey.replace("\"id\":31,\"type\"", "\"id\":$id,\"type\"")
            // Survey 32 is listed as paused, so only 33 may reach the screen.
            backend.putSurveys("""{"surveys":[${withId(33)}],"paused":[${withId(32)}]}""")
            val main = startAppSession().get()
            val intent = awaitScreen(main)!!
            assertEquals(33L, (intent.getSerializableExtra("survey") as Survey).id)
            val screen = open(SurveyActivity::class.java, intent)
            // Backing out on the first question dismisses the survey, so the backend gets a show
            // and a dismiss event and no answers.
            screen.get().onBackPressed()
            screen.closed()

            val body = JSONObject(backend.await("/surveys/33/v2/responses", 1, 5_000).single().body)
            val events = body.getJSONArray("events")
            assertEquals(listOf("show", "dismiss"), (0 until events.length()).map { events.getJSONObject(it).getString("event_type") })
            assertEquals(0, body.getJSONArray("responses").length())
            idle()
            // No further survey screen follows, the paused one included.
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }
}
