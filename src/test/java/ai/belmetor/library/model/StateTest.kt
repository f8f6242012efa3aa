/*
 * Builds a report State for the running app after setting tags, user data and a session through
 * the SDK, then adds repro configurations, a console log and a user step. It checks the JSON the
 * state gives, a round trip through fromJson, and the smaller state that getNonChangingState
 * returns. A second test checks which year ConsoleLog assigns to a log date that has none,
 * relative to a given now.
 */
package ai.belmetor.library.model

import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.settings.SdkSettings
import com.mellador.MainApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StateTest {

    /**
     * Runs after each test, even a failing one, so the tags, user data and session set here do not
     * reach later tests.
     */
    @After
    fun tearDown() {
        SdkSettings.getInstance().resetTags()
        SdkSettings.getInstance().setUserData(null)
        BelmetorSdk.getInstance().endSession()
    }

    @Test
    fun aStateTakesTheDeviceAndTheSdksSettingsAndReadsBackFromItsJson() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        SdkSettings.getInstance().addTags("beta", "vip")
        SdkSettings.getInstance().setUserData("plan: pro")
        BelmetorSdk.getInstance().startSession()

        val state = State.getState(app)
        state.setReproConfigurationsMap(HashMap<Int, Int>().apply { put(8, 0); put(16, 2) })
        state.appendConsoleLog(listOf(ConsoleLog("hello", "01-02 03:04:05.678", 42L)))
        state.setUserSteps(arrayListOf(UserStep().apply { type = "tap"; args = UserStep.Args("tap", "Pay", "Button", "Cart") }))
        val json = JSONObject(state.toJson())

        assertEquals("OS Level 35", json.getString("os"))
        assertEquals(app.packageName, json.getString("app_package_name"))
        // Tags are joined in the order added, separated by a comma and a space.
        assertEquals("beta, vip", json.getString("tags"))
        assertEquals("plan: pro", json.getString("user_data"))
        assertEquals(BelmetorSdk.getInstance().runningSession!!.id, json.getString("session_id"))
        assertEquals("portrait", json.getString("orientation"))
        assertNotNull(state.appLaunchId)
        assertTrue(state.isEligibleForScreenshots)

        val back = State().apply { fromJson(state.toJson()) }
        // Serializing, reading back with fromJson and serializing again gives the same text.
        assertEquals(state.toJson(), back.toJson())
        // Map entries come back with integer keys: 16 still maps to 2.
        assertEquals(2, back.reproConfigurationsMap!![16])
        assertEquals("Pay", JSONObject(back.toJson()).getJSONArray("user_steps").getJSONObject(0)
            .getJSONObject("args").getString("label"))

        // A report about an earlier run keeps only what holds for the whole process.
        val early = JSONObject(State.getNonChangingState(app).toJson())
        assertEquals(app.packageName, early.getString("app_package_name"))
        assertFalse(early.has("session_id") || early.has("battery_level") || early.has("tags"))
    }

    @Test
    fun aLogLineDateWithoutAYearFallsInTheLastYearItCanBe() {
        val format = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
        // set leaves the milliseconds as they were, so now keeps the current millisecond; the
        // checks below only need the date parts.
        val now = Calendar.getInstance().apply { set(2027, Calendar.JANUARY, 2, 10, 0, 0) }
        val december = Calendar.getInstance().apply {
            timeInMillis = ConsoleLog.convertConsoleLogMessageDateToTimeStamp("12-31 23:59:59.000", format, Calendar.getInstance(), now)
        }
        val january = Calendar.getInstance().apply {
            timeInMillis = ConsoleLog.convertConsoleLogMessageDateToTimeStamp("01-01 08:00:00.000", format, Calendar.getInstance(), now)
        }
        // Now is January 2, 2027: 12-31 23:59:59 in 2027 would be later than now, so it falls in
        // 2026, while 01-01 08:00 in 2027 is already past and stays in 2027.
        assertEquals(2026, december.get(Calendar.YEAR))
        assertEquals(2027, january.get(Calendar.YEAR))
        // A line that does not parse gives now's time.
        assertEquals(now.timeInMillis, ConsoleLog.convertConsoleLogMessageDateToTimeStamp("garbage", format, Calendar.getInstance(), now))
    }
}
