package ai.belmetor.bug

import ai.belmetor.bug.view.BugReportingActivity
import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import android.app.Activity
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class BugReportFormTest {
    private fun until(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return condition()
    }

    private fun savedMessages(): List<String> =
        IBGDbManager.getInstance().query("bugs_table", arrayOf("message"), "message LIKE ?", listOf(IBGWhereArg("Test %", false)), null, null, null)!!
            .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }

    /** Opens the form of [type] the way the prompt does, types [message], looks at the report data and taps send. */
    private fun send(type: String, message: String): Activity {
        SdkStateManager.getInstance().setActivity(RuntimeEnvironment.getApplication())
        SdkStateManager.getInstance().bug!!.bugType = type
        val form = Robolectric.buildActivity(BugReportingActivity::class.java, BugNavigation.createBugReportingIntent(RuntimeEnvironment.getApplication())).setup().get()
        assertTrue(until { form.findViewById<EditText>(R.id.ib_bug_report_comment) != null })
        form.requireViewById<EditText>(R.id.ib_bug_report_comment).setText(message)
        form.requireViewById<View>(R.id.ib_bug_report_data).performClick()
        assertTrue(until { form.findViewById<ListView>(R.id.instabug_disclaimer_list) != null })
        form.onBackPressed()
        assertTrue(until { form.findViewById<EditText>(R.id.ib_bug_report_comment)?.text.toString() == message })
        form.requireViewById<View>(R.id.ib_bug_report_send).performClick()
        return form
    }

    private fun networkComesUp() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aTypedBugReportIsSavedAndSentWithItsStateLogsAndAttachment() {
        RuntimeEnvironment.getApplication() as MainApplication
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val file = File(RuntimeEnvironment.getApplication().filesDir, "host-log.txt").apply { writeText("host log") }
        Belmetor.addFileAttachment(Uri.fromFile(file), "host-log.txt")
        BelmetorBackend.start(38080).use { backend ->
            val form = send("bug", "Test the cart is empty")
            assertTrue(until { form.isFinishing })

            val report = JSONObject(backend.await("/bugs", 1, 5_000).single().body)
            assertEquals("Test the cart is empty", report.getString("title"))
            assertEquals("bug", report.getString("type"))
            assertTrue(report.getJSONObject("state").has("device"))
            assertTrue(backend.await("/bugs/bug-1/state_logs", 1, 5_000).single().body.contains("console_log"))
            assertTrue(backend.await("/bugs/bug-1/attachments", 1, 5_000).single().body.contains("host log"))
            assertTrue(until { savedMessages().isEmpty() })
        }
        ai.belmetor.library.settings.SdkSettings.getInstance().clearAttachments()
    }

    @Test
    fun anEmptyQuestionIsRefusedWithItsMessage() {
        RuntimeEnvironment.getApplication() as MainApplication
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val form = send("ask a question", " ")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Please write a message first", form.requireViewById<EditText>(R.id.ib_bug_report_comment).error.toString())
        assertFalse(form.isFinishing)
        form.requireViewById<View>(R.id.ib_bug_report_close).performClick()
        assertTrue(form.isFinishing)
    }

    @Test
    fun aReportTheBackendRefusedIsKeptAndSentOnTheNextNetworkActivation() {
        RuntimeEnvironment.getApplication() as MainApplication
        Robolectric.buildActivity(MainActivity::class.java).setup()
        BelmetorBackend.start(38080).use { backend ->
            backend.failNext("/bugs", 400, "{}")
            send("feedback", "Test a darker theme please")
            backend.await("/bugs", 1, 5_000)
            assertEquals(listOf("Test a darker theme please"), savedMessages())

            networkComesUp()
            assertEquals("feedback", JSONObject(backend.await("/bugs", 2, 5_000)[1].body).getString("type"))
            assertTrue(until { savedMessages().isEmpty() })
        }
    }
}
