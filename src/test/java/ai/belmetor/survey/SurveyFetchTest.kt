package ai.belmetor.survey

import ai.belmetor.survey.settings.SurveySettings
import com.mellador.startAppSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class SurveyFetchTest {
    @Test
    fun aSessionStartedWithinTenSecondsOfTheLastFetchFetchesNoSurveys() {
        // Earlier tests of this JVM fetched surveys at their sessions' starts; the SDK fetches again after 10 s.
        SurveySettings.setLastFetchTime(0)
        BelmetorBackend.start(38080).use { backend ->
            startAppSession()
            backend.await("/surveys/v2", 1, 5_000)
            // The wait starts once the answer is taken in, after the stand-in has received the request.
            val deadline = System.currentTimeMillis() + 5_000
            while (SurveySettings.getLastFetchTime() == 0L && System.currentTimeMillis() < deadline) Thread.sleep(10)
            startAppSession()
            // The second session's start has fetched its announcements, and no surveys.
            backend.await("/announcements/v2", 2, 5_000)
            assertEquals(1, backend.received("/surveys/v2").size)
        }
    }
}
