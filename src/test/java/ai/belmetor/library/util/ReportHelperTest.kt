/*
 * Builds a report through the host's callback, merges it into a simplified State, and checks where
 * the tags, user data, attributes, console log and attachments end up. The second half turns the
 * USER_DATA feature off in the shared preferences. tearDown therefore removes that flag and clears
 * the attachments, so later tests do not see either.
 */
package ai.belmetor.library.util

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.model.ConsoleLog
import ai.belmetor.library.model.State
import ai.belmetor.library.settings.SdkSettings
import ai.belmetor.library.settings.SettingsPreferences
import android.net.Uri
import com.mellador.MainApplication
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportHelperTest {

    @After
    fun tearDown() {
        SettingsPreferences.getInstance()!!.remove("USER_DATA")
        SdkSettings.getInstance().clearAttachments()
    }

    @Test
    fun whatTheHostAddsToAReportIsMergedIntoItsState() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val file = File(app.cacheDir, "notes.txt").apply { writeText("notes") }
        val report = ReportHelper.getReport { report ->
            report.tags.add("c")
            report.userAttributes["plan"] = "pro"
            report.userData = "new"
            report.consoleLog.add(ConsoleLog("from the host", null, 1L))
            report.fileAttachments[Uri.fromFile(file)] = "notes.txt"
        }
        // The state's existing tags "a, b" are kept and the report's "c" is appended after a
        // comma, giving "a, b, c". The report's "new" replaces the user data "old".
        val state = State.Builder(app).buildSimplifiedState().setTags("a, b").setUserData("old")

        ReportHelper.update(state, report)

        assertEquals("a, b, c", state.tags)
        assertEquals("new", state.userData)
        assertEquals("pro", JSONObject(state.userAttributes!!).getString("plan"))
        assertEquals("from the host", state.consoleLog.last().message)
        // Attachments do not go into the state. They land in the SDK's extra attachment files,
        // keyed by the file's Uri, with the file name as the value.
        assertEquals("notes.txt", InstabugCore.getExtraAttachmentFiles()[Uri.fromFile(file)])

        // With the USER_DATA feature off the state keeps its own user data; blank tags are replaced.
        SettingsPreferences.getInstance()!!.setFeatureDisabled("USER_DATA")
        val other = State.Builder(app).buildSimplifiedState().setTags(" ").setUserData("old")
        ReportHelper.update(other, report)
        assertEquals("old", other.userData)
        assertEquals("c", other.tags)
    }
}
