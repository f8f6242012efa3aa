package ai.belmetor.survey

import ai.belmetor.survey.cache.SurveyCache
import ai.belmetor.survey.common.SurveyManager
import ai.belmetor.survey.models.Survey
import ai.belmetor.survey.ui.SurveyActivity
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.mellador.activity.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class SurveyShowTest {
    private val json = """{"surveys":[{"id":9,"type":0,"title":"Quick one","questions":[{"id":91,"title":"Why?","type":0}]}]}"""

    @After
    fun forgetTheSurvey() {
        // The SDK's database outlives the test; the other survey tests expect no survey 9.
        SurveyCache.deleteSurveyById(9)
        val end = System.currentTimeMillis() + 5_000
        while (SurveyCache.getSurveyById(9) != null && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun aShownSurveyOpensItsScreenWhoseAnswerIsSent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val survey = Survey.fromJson(JSONObject(json)).single()
        SurveyCache.saveSurvey(survey)
        SurveyManager.getInstance().showSurvey(survey)
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SurveyActivity::class.java.name, intent.component!!.className)
        BelmetorBackend.start(38080).use { backend ->
            val screen = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()
            val content = screen.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            (content.getChildAt(2) as EditText).setText("Because")
            (content.getChildAt(3) as Button).performClick()

            val body = JSONObject(backend.await("/surveys/9/v2/responses", 1, 5_000).single().body)
            assertEquals("Because", body.getJSONArray("responses").getJSONObject(0).getString("value"))
        }
        // A survey already shown and answered is not shown again.
        SurveyManager.getInstance().showSurvey(SurveyCache.getSurveyById(9)!!)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
