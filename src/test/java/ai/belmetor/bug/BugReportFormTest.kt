/*
 * Opens the bug reporting form from the app's floating button and checks what is sent to, or kept
 * from, the local backend on port 38080. openForm starts the session with a dismiss callback that
 * records each dismissal, then walks from the button through the prompt to BugReportingActivity;
 * send fills in and submits the form. savedMessages reads the reports still stored in bugs_table,
 * so an empty result means every report whose message starts with "Test " has left the database.
 * The After method tears down main, which openForm sets, and resets the invocation events, the
 * dismiss callback and the report categories.
 */
package ai.belmetor.bug

import ai.belmetor.bug.invocation.invocationdialog.BelmetorDialogActivity
import ai.belmetor.bug.invocation.invocationdialog.PromptOption
import ai.belmetor.bug.view.BugReportingActivity
import ai.belmetor.bug.view.DisclaimerHost
import ai.belmetor.bug.view.disclaimer.DisclaimerAdapter
import ai.belmetor.bug.view.actionList.service.ReportCategoriesJob
import ai.belmetor.library.Belmetor
import ai.belmetor.library.OnSdkDismissCallback
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.settings.SdkSettings
import android.app.Activity
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.mellador.activity.MainActivity
import com.mellador.leaveApp
import com.mellador.startAppSession
import com.mellador.until
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowNetwork
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class BugReportFormTest {
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Holds "dismissType reportType" for each dismissal the callback reports, in order.
     */
    private val dismissed = mutableListOf<String>()

    @After
    fun leaveTheApp() {
        main.pause().stop().destroy()
        leaveApp()
        SdkSettings.getInstance().clearInvocationEvents()
        SdkSettings.getInstance().setDismissCallback(null)
        // The sessions started here fetched the report categories from the stand-in: the next session fetches them again.
        ReportCategoriesJob.getInstance().invalidateCategories()
    }

    /**
     * The LIKE filter keeps only messages starting with "Test ". Rows are read one at a time until
     * moveToNext returns false, and use closes the cursor.
     */
    private fun savedMessages(): List<String> =
        IBGDbManager.getInstance().query("bugs_table", arrayOf("message"), "message LIKE ?", listOf(IBGWhereArg("Test %", false)), null, null, null)!!
            .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }

    /** From the app's start: taps the floating button, picks [option] in the prompt and gets the form it opens. */
    private fun openForm(option: String): Activity {
        SdkSettings.getInstance().setDismissCallback(object : OnSdkDismissCallback {
            override fun onSdkDismissed() {}

            override fun call(dismissType: String, reportType: String) {
                dismissed += "$dismissType $reportType"
            }
        })
        main = startAppSession()
        // The host's call in the running session puts the button on the activity in front.
        Belmetor.setInvocationEvents(BelmetorInvocationEvent.FLOATING_BUTTON)
        // !! fails the test if until gives back no button.
        until { main.get().window.decorView.findViewById<View>(R.id.instabug_floating_button) }!!.performClick()
        val promptIntent = until {
            // Drains the activities that main started, stopping at the first one aimed at
            // BelmetorDialogActivity; the sequence ends when none are left.
            generateSequence { shadowOf(main.get()).nextStartedActivity }.firstOrNull { it.component?.className == BelmetorDialogActivity::class.java.name }
        }!!
        val prompt = Robolectric.buildActivity(BelmetorDialogActivity::class.java, promptIntent).setup().get()
        val options = until { prompt.findViewById<ListView>(R.id.instabug_prompt_options_list_view) }!!
        // first throws if no option has the title asked for, so a renamed option fails here.
        options.performItemClick(null, (0 until options.adapter.count).first { (options.adapter.getItem(it) as PromptOption).title == option }, 0)
        // The form is the activity the prompt started after the pick.
        return Robolectric.buildActivity(BugReportingActivity::class.java, until { shadowOf(prompt).nextStartedActivity }!!).setup().get()
    }

    /** Types [message] in the form, looks at the report data and back, and taps send. */
    private fun send(form: Activity, message: String) {
        until { form.findViewById<EditText>(R.id.ib_bug_report_comment) }!!.setText(message)
        // Opening the report data and pressing back checks that the typed message survives the
        // round trip before send.
        form.requireViewById<View>(R.id.ib_bug_report_data).performClick()
        assertNotNull(until { form.findViewById<ListView>(R.id.instabug_disclaimer_list) })
        form.onBackPressed()
        assertNotNull(until { form.findViewById<EditText>(R.id.ib_bug_report_comment)?.takeIf { it.text.toString() == message } })
        form.requireViewById<View>(R.id.ib_bug_report_send).performClick()
    }

    @Test
    fun aBugReportTypedInTheFormIsSavedAndSentWithItsStateLogsAndScreenshot() {
        BelmetorBackend.start(38080).use { backend ->
            val form = openForm("Report a bug")
            send(form, "Test the cart is empty")
            // The form finishes, and the callback records one "submit bug" dismissal.
            assertNotNull(until { form.isFinishing.takeIf { it } })
            assertEquals(listOf("submit bug"), dismissed)

            val report = JSONObject(backend.await("/bugs", 1, 5_000).single().body)
            assertEquals("Test the cart is empty", report.getString("title"))
            assertEquals("bug", report.getString("type"))
            assertTrue(report.getJSONObject("state").has("device"))
            // The state logs and the attachments go to separate paths under bugs/bug-1, after the
            // report itself.
            assertTrue(backend.await("/bugs/bug-1/state_logs", 1, 5_000).single().body.contains("console_log"))
            assertTrue(backend.await("/bugs/bug-1/attachments", 1, 5_000).single().body.contains(".png\""))
            // Once the report is sent, its row is gone from bugs_table.
            assertNotNull(until { savedMessages().takeIf { it.isEmpty() } })
        }
    }

    @Test
    fun anEmptyQuestionIsRefusedWithItsMessage() {
        val form = openForm("Ask a question")
        // A blank message is refused. The comment field shows the error, and the form stays open
        // until close, which is recorded as "cancel question".
        send(form, " ")

        assertEquals("Please write a message first", form.requireViewById<EditText>(R.id.ib_bug_report_comment).error.toString())
        assertFalse(form.isFinishing)
        form.requireViewById<View>(R.id.ib_bug_report_close).performClick()
        assertTrue(form.isFinishing)
        assertEquals(listOf("cancel question"), dismissed)
    }

    @Test
    fun theFormsReportDataListShowsTheStateAndOpensALogsDetails() {
        val form = openForm("Report a bug")
        form.requireViewById<View>(R.id.ib_bug_report_data).performClick()
        val list = until { form.findViewById<ListView>(R.id.instabug_disclaimer_list) }!!
        // The form hosts the data list and its toolbar reads "Report data"; the os row shows the
        // device's SDK level.
        assertEquals("Report data", (form as DisclaimerHost).toolbarTitle)
        val rows = (list.adapter as DisclaimerAdapter).let { a -> (0 until a.count).map { a.getItem(it) } }
        assertEquals("OS Level ${Build.VERSION.SDK_INT}", rows.single { it.title == "os" }.body)
        // A row that is not clickable opens no details view; the console_log row opens one showing
        // its body.
        list.performItemClick(null, rows.indexOfFirst { !it.isClickable }, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(form.findViewById<TextView>(R.id.instabug_disclaimer_details))
        val log = rows.indexOfFirst { it.title == "console_log" }
        list.performItemClick(null, log, log.toLong())
        assertEquals(rows[log].body, until { form.findViewById<TextView>(R.id.instabug_disclaimer_details) }!!.text.toString())
        // Two backs lead back to the form, where the close button is looked up.
        form.onBackPressed()
        form.onBackPressed()
        until { form.findViewById<View>(R.id.ib_bug_report_close) }!!.performClick()
        assertTrue(form.isFinishing)
    }

    @Test
    fun aReportTheBackendRefusedIsKeptAndSentOnTheNextNetworkActivation() {
        BelmetorBackend.start(38080).use { backend ->
            backend.failNext("/bugs", 400, "{}")
            send(openForm("Suggest an improvement"), "Test a darker theme please")
            backend.await("/bugs", 1, 5_000)
            assertEquals(listOf("Test a darker theme please"), savedMessages())

            // The device gets a network.
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            // Calls every registered network callback as if a network had appeared; idling the
            // main looper runs whatever they post.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            shadowOf(Looper.getMainLooper()).idle()
            // The resent report is the second /bugs request, and an improvement is sent with type
            // "feedback".
            assertEquals("feedback", JSONObject(backend.await("/bugs", 2, 5_000)[1].body).getString("type"))
            assertNotNull(until { savedMessages().takeIf { it.isEmpty() } })
        }
    }

    private fun floatingButtonOn(activity: Activity): View? = until { activity.window.decorView.findViewById(R.id.instabug_floating_button) }

    @Test
    fun theFloatingButtonIsBackOnTheAppsActivitiesAfterAReportIsSent() {
        BelmetorBackend.start(38080).use { backend ->
            val form = openForm("Report a bug")
            // main is paused while the form is in front. After the send, resuming main shows the
            // floating button, and so does a second MainActivity.
            main.pause()
            send(form, "Test the button comes back")
            assertNotNull(until { form.isFinishing.takeIf { it } })
            main.resume()
            assertNotNull(floatingButtonOn(main.get()))

            main.pause()
            val second = Robolectric.buildActivity(MainActivity::class.java).setup()
            assertNotNull(floatingButtonOn(second.get()))
            second.pause().stop().destroy()
            main.resume()
            backend.await("/bugs", 1, 5_000)
            assertNotNull(until { savedMessages().takeIf { it.isEmpty() } })
        }
    }

    @Test
    fun aDropLogsConsentLeftUncheckedSendsTheReportWithoutItsLogs() {
        BelmetorBackend.start(38080).use { backend ->
            Belmetor.addUserConsent("logs", "Send my logs with the report", false, true, "drop_logs")
            val form = openForm("Report a bug")
            assertEquals("Send my logs with the report", until { form.findViewById<TextView>(R.id.tv_checkbox) }!!.text.toString())
            // After this click the consent is sent unchecked, and the state logs carry no user
            // steps.
            form.requireViewById<CheckBox>(R.id.cb_consent).performClick()
            send(form, "Test without my logs")

            val logs = JSONObject(backend.await("/bugs/bug-1/state_logs", 1, 5_000).single().body)
            assertEquals(0, logs.getJSONArray("user_steps").length())
            assertNotNull(until { savedMessages().takeIf { it.isEmpty() } })
        }
    }

    @Test
    fun aDropMediaConsentLeftUncheckedStillSendsTheHostsFile() {
        BelmetorBackend.start(38080).use { backend ->
            val notes = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("Test notes") }
            Belmetor.addUserConsent("media", "Send screenshots", false, true, "drop_auto_captured_media")
            Belmetor.addFileAttachment(Uri.fromFile(notes), "notes.txt")
            try {
                val form = openForm("Report a bug")
                // The consent row is found by its text. Clicking its parent changes the consent,
                // and the report then uploads the host's notes.txt without a screenshot.
                val consent = until { arrayListOf<View>().also { form.window.decorView.findViewsWithText(it, "Send screenshots", View.FIND_VIEWS_WITH_TEXT) }.singleOrNull() }!!
                (consent.parent as View).performClick()
                send(form, "Test without my screenshots")

                val upload = backend.await("/bugs/bug-1/attachments", 1, 5_000).single().body
                assertTrue(upload.contains("notes.txt"))
                assertFalse(upload.contains(".png\""))
                assertNotNull(until { savedMessages().takeIf { it.isEmpty() } })
            } finally {
                // Clears the attachment so notes.txt is not added to later reports.
                SdkSettings.getInstance().clearAttachments()
            }
        }
    }
}
