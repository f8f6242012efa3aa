package ai.belmetor.survey

import ai.belmetor.library.Belmetor
import ai.belmetor.survey.models.Survey
import ai.belmetor.survey.network.SurveyNetworkManager
import com.mellador.MainApplication
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class SurveyFetchTest {
    @Test
    fun surveysAreFetchedOnceWithinTenSeconds() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            backend.putSurveys("""{"surveys":[{"id":7,"type":0,"title":"Hi","questions":[]}],"paused":[]}""")
            val fetched = CompletableFuture<Any?>()
            val manager = SurveyNetworkManager(object : SurveyNetworkManager.SurveysCallback {
                override fun onSuccess(surveys: List<Survey>) {
                    fetched.complete(surveys)
                }

                override fun onError(throwable: Throwable) {
                    fetched.complete(throwable)
                }
            })
            manager.fetchSurveys(Belmetor.getApplicationContext(), "jwt-7")
            @Suppress("UNCHECKED_CAST")
            assertEquals(listOf(7L), (fetched.get(5, TimeUnit.SECONDS) as List<Survey>).map { it.id })

            manager.fetchSurveys(Belmetor.getApplicationContext(), "jwt-7")
            Thread.sleep(300)
            assertEquals(1, backend.received("/surveys/v2").size)
        }
    }
}
