/*
 * Tests the proactive-reporting dialog that follows a detected force restart. startAndDetect
 * starts a session, has the backend report the feature available, applies the host's
 * configurations and then posts the detection on the bus, in that order. The dialog's intent is
 * taken from the app's activity and built into an activity, and its AlertDialog is read back from
 * Robolectric. The dialog's buttons lead either to the report form or to no report. Saved reports
 * are counted straight from the bugs table. leaveTheApp restores default configurations and the
 * backend flag, since both outlive a test.
 */
package ai.belmetor.bug

import ai.belmetor.bug.proactivereporting.configs.ProactiveReportingConfigStore
import ai.belmetor.bug.proactivereporting.ui.ProactiveReportingDialogActivity
import ai.belmetor.bug.view.BugReportingActivity
import ai.belmetor.library.Belmetor
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEventBus
import ai.belmetor.library.frustratingexperience.FrustratingExperienceType
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mellador.activity.MainActivity
import com.mellador.fetchFeatures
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork
import standin.BelmetorBackend

/**
 * The proactive "frustrating experience" dialog. Nothing in the tree detects a frustrating experience (a force
 * restart), so the tests post the detection on its bus as a detector would.
 */
@RunWith(RobolectricTestRunner::class)
class ProactiveReportingTest {
    private lateinit var main: ActivityController<MainActivity>

    @After
    fun leaveTheApp() {
        main.pause().stop().destroy()
        leaveApp()
        // An empty builder gives the configurations the next test starts from, and the backend
        // flag is reset so no test sees the feature offered by an earlier one.
        Belmetor.setProactiveReportingConfigurations(ProactiveReportingConfigs.Builder().build())
        ProactiveReportingConfigStore.setProactiveReportingBEAvailable(false)
    }

    /**
     * Starts the app with the backend offering proactive reporting and the host's [configs]; a force restart is then
     * detected.
     */
    private fun startAndDetect(backend: BelmetorBackend, configs: ProactiveReportingConfigs) {
        main = startAppSession()
        // The features answer marks proactive reporting as offered by the backend before the
        // host's configurations are applied.
        fetchFeatures(backend, """{"proactive_reporting":true}""")
        Belmetor.setProactiveReportingConfigurations(configs)
        // The detection is a force restart, which matches the tags the sent report carries.
        FrustratingExperienceEventBus.post(FrustratingExperienceEvent.Detected(FrustratingExperienceType.FORCE_RESTART, 7))
    }

    /**
     * Makes a single read rather than a poll: it drains the activity's started intents and returns
     * the dialog's intent, or null. Callers wrap it in until when they need to wait.
     */
    private fun startedDialog(): Intent? =
        generateSequence { shadowOf(main.get()).nextStartedActivity }
            .firstOrNull { it.component?.className == ProactiveReportingDialogActivity::class.java.name }

    private fun showDialog(intent: Intent): Pair<ProactiveReportingDialogActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(ProactiveReportingDialogActivity::class.java, intent).setup().get()
        // getLatestAlertDialog gives the most recently shown dialog, which here is the one the
        // activity's setup showed.
        return activity to ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun savedReports(): Int =
        IBGDbManager.getInstance().query("bugs_table", arrayOf("id"), null, null, null, null, null)!!.use { it.count }

    @Test
    fun aDetectedForceRestartShowsTheDialogAfterItsGapAndTheReportItOpensIsSaved() {
        BelmetorBackend.start(38080).use { backend ->
            startAndDetect(backend, ProactiveReportingConfigs.Builder().isEnabled(true).setModalDelayAfterDetection(1).build())
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(startedDialog())
            val (dialogActivity, dialog) = showDialog(until { startedDialog() }!!)
            assertEquals("Did the app restart unexpectedly?", shadowOf(dialog).title.toString())
            assertEquals("Did something go wrong? Tell us about it.", shadowOf(dialog).message.toString())

            // The positive button starts the report form from the dialog's activity and finishes
            // the dialog's activity.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val form = Robolectric.buildActivity(BugReportingActivity::class.java, until { shadowOf(dialogActivity).nextStartedActivity }!!)
                .setup().get()
            assertTrue(dialogActivity.isFinishing)
            assertEquals("Report a problem", until { form.findViewById<TextView>(R.id.ib_bug_report_header) }!!.text.toString())
            val comment = form.requireViewById<EditText>(R.id.ib_bug_report_comment)
            assertEquals("Describe what happened", comment.hint.toString())
            // This form keeps its email field hidden.
            assertEquals(View.GONE, form.requireViewById<View>(R.id.ib_bug_report_email).visibility)
            comment.setText("Test it restarted at checkout")
            form.requireViewById<View>(R.id.ib_bug_report_send).performClick()
            assertNotNull(until { form.isFinishing.takeIf { it } })

            // Kept for the experience's link, it goes with the next network the device gets.
            assertNotNull(until { savedReports().takeIf { it == 1 } })
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            // Every registered network callback is told that a network is available, which sends
            // the kept report; idle then runs what the callbacks posted.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            shadowOf(Looper.getMainLooper()).idle()
            val report = JSONObject(backend.await("/bugs", 1, 5_000).single().body)
            assertEquals("Test it restarted at checkout", report.getString("title"))
            // The report is tagged with both the experience and its type.
            assertEquals("Frustrating experience, Force restarts", report.getJSONObject("state").getString("tags"))
            // Once the report is sent, its row leaves the table.
            assertNotNull(until { savedReports().takeIf { it == 0 } })
        }
    }

    @Test
    fun notNowClosesTheDialogWithoutAReport() {
        BelmetorBackend.start(38080).use { backend ->
            startAndDetect(backend, ProactiveReportingConfigs.Builder().isEnabled(true).build())
            val (dialogActivity, dialog) = showDialog(until { startedDialog() }!!)
            // The count is taken before the tap, so rows left by earlier tests do not affect the
            // comparison.
            val reports = savedReports()
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            assertNotNull(until { dialogActivity.isFinishing.takeIf { it } })
            // The short sleep and idle give any late start a chance to appear before the test
            // asserts that none came.
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(dialogActivity).nextStartedActivity)
            assertNull(SdkStateManager.getInstance().bug)
            assertEquals(reports, savedReports())
        }
    }

    @Test
    fun switchedOffByTheHostADetectedExperienceShowsNothingUntilSwitchedOn() {
        BelmetorBackend.start(38080).use { backend ->
            startAndDetect(backend, ProactiveReportingConfigs.Builder().isEnabled(false).build())
            // With the host's switch off, half a second passes with no dialog.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(startedDialog())

            // The backend offers the feature, so the detection waits for the next configuration.
            Belmetor.setProactiveReportingConfigurations(ProactiveReportingConfigs.Builder().isEnabled(true).build())
            assertNotNull(until { startedDialog() })
        }
    }
}
