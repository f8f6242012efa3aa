/*
 * Drives one bug report through the app under Robolectric. The floating button opens the prompt,
 * "Report a bug" opens the form, and the form's add-screenshot button hands the screen back to the
 * app with a camera button. Tapping the camera reopens the form, which then sends the report. Each
 * screen is built from the intent the previous one asked to start, and the test moves the
 * activities' lifecycles itself in the order Android would. The local backend records the uploads,
 * so the report's title and its screenshot attachment are checked there.
 */
package ai.belmetor.bug

import ai.belmetor.bug.invocation.invocationdialog.BelmetorDialogActivity
import ai.belmetor.bug.invocation.invocationdialog.PromptOption
import ai.belmetor.bug.view.BugReportingActivity
import ai.belmetor.bug.view.actionList.service.ReportCategoriesJob
import ai.belmetor.library.Belmetor
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.settings.SdkSettings
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.mellador.activity.MainActivity
import com.mellador.leaveApp
import com.mellador.startAppSession
import com.mellador.until
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class ExtraScreenshotTest {
    /**
     * Assigned by the test; leaveTheApp tears it down, so it must be set before the test ends or
     * teardown throws.
     */
    private lateinit var main: ActivityController<MainActivity>

    @After
    fun leaveTheApp() {
        main.pause().stop().destroy()
        leaveApp()
        SdkSettings.getInstance().clearInvocationEvents()
        // The session fetched the report categories from the stand-in: the next session fetches them again.
        ReportCategoriesJob.getInstance().invalidateCategories()
    }

    /**
     * Reads the application's queue of started activities until it runs dry and returns the first
     * intent for the given class. Intents read before that one are taken off the queue and
     * dropped. until retries the read while it gives null, so the SDK's posted work can start the
     * screen first.
     */
    private fun started(type: Class<*>): Intent? = until {
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    }

    @Test
    fun theFormsExtraScreenshotCapturesTheAppsScreenAndIsSentWithTheReport() {
        BelmetorBackend.start(38080).use { backend ->
            Belmetor.setInvocationEvents(BelmetorInvocationEvent.FLOATING_BUTTON)
            main = startAppSession()
            until { main.get().window.decorView.findViewById<View>(R.id.instabug_floating_button) }!!.performClick()
            val prompt = Robolectric.buildActivity(BelmetorDialogActivity::class.java, started(BelmetorDialogActivity::class.java)).setup().get()
            // The app's activity is paused as it would be under the prompt, and the form later
            // resumes it.
            main.pause()
            val options = until { prompt.findViewById<ListView>(R.id.instabug_prompt_options_list_view) }!!
            // Picks the option by its title rather than its position; first throws if no option
            // has that title.
            options.performItemClick(null, (0 until options.adapter.count).first { (options.adapter.getItem(it) as PromptOption).title == "Report a bug" }, 0)
            val form = Robolectric.buildActivity(BugReportingActivity::class.java, started(BugReportingActivity::class.java)).setup()
            until { form.get().findViewById<EditText>(R.id.ib_bug_report_comment) }!!.setText("Test the total is wrong")

            // The form steps aside and the app's screen comes back with the camera button.
            form.get().requireViewById<View>(R.id.ib_bug_report_add_screenshot).performClick()
            // Tapping add-screenshot finishes the form, so the form's pause comes before the app's
            // resume, as in a real switch back.
            assertTrue(form.get().isFinishing)
            form.pause()
            main.resume()
            form.stop().destroy()
            val camera = until { main.get().window.decorView.findViewById<View>(R.id.instabug_extra_screenshot_button) }!!
            // While the camera button shows, the floating button is off the window.
            assertNull(main.get().window.decorView.findViewById<View>(R.id.instabug_floating_button))
            camera.performClick()

            // The form opens again on the report, with what was typed, and sends it.
            val again = Robolectric.buildActivity(BugReportingActivity::class.java, started(BugReportingActivity::class.java)).setup().get()
            assertNull(main.get().window.decorView.findViewById<View>(R.id.instabug_extra_screenshot_button))
            val comment = until { again.findViewById<EditText>(R.id.ib_bug_report_comment) }!!
            assertEquals("Test the total is wrong", comment.text.toString())
            again.requireViewById<View>(R.id.ib_bug_report_send).performClick()

            // The report itself is sent first; its files then go under the id the backend gave it.
            assertEquals("Test the total is wrong", JSONObject(backend.await("/bugs", 1, 5_000).single().body).getString("title"))
            val files = backend.await("/bugs/bug-1/attachments", 2, 5_000).map { it.body }
            // Of the two uploaded attachments, exactly one must name a screenshot_<digits>.png
            // file. singleOrNull gives null for none or for several, and the list is printed if
            // the check fails.
            assertNotNull(files.toString(), files.singleOrNull { Regex("screenshot_\\d+\\.png").containsMatchIn(it) })
        }
    }
}
