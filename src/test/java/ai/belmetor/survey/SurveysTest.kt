/*
 * Checks that a survey whose submission the server rejects stays cached as ready to send. The test
 * fetches surveys from a local backend through the request handler, adds a dismiss event to the
 * first one and caches it. It then arms a single 500 answer on that survey's response path, starts
 * the submission job and reads the cache back.
 */
package ai.belmetor.survey

import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.survey.cache.SurveyCache
import ai.belmetor.survey.models.Survey
import ai.belmetor.survey.network.service.SurveyRequestHandler
import ai.belmetor.survey.network.service.SurveySubmissionJob
import com.mellador.MainApplication
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class SurveysTest {
    private val surveys = """{"surveys":[{"id":5,"type":1,"title":"How likely...","questions":[{"id":51,"title":"Score","type":3}]}]}"""

    /**
     * Turns the callback API into a blocking call. Both callbacks complete the same future, so a
     * failure arrives as a Throwable and the cast to JSONObject then fails the test. get stops
     * waiting after five seconds.
     */
    private fun fetch(): List<Survey> {
        val result = CompletableFuture<Any?>()
        SurveyRequestHandler.getInstance().fetchSurveys("jwt-1", object : Request.Callbacks<JSONObject, Throwable> {
            override fun onSucceeded(response: JSONObject?) {
                result.complete(response)
            }

            override fun onFailed(error: Throwable?) {
                result.complete(error)
            }
        })
        val response = result.get(5, TimeUnit.SECONDS) as JSONObject
        return Survey.fromJson(response)
    }

    @Test
    fun aFailedSubmissionLeavesTheSurveyReadyToSend() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            backend.putSurveys(surveys)
            val survey = fetch().first().apply { addDismissEvent() }
            SurveyCache.saveSurvey(survey)
            backend.failNext("/surveys/5/v2/responses", 500, "")
            SurveySubmissionJob.getInstance().start()

            backend.await("/surveys/5/v2/responses", 1, 5_000)
            // Waiting for one request only shows that the job sent it. The short sleep gives the
            // job time to handle the 500 before the cache is read.
            Thread.sleep(200)
            assertEquals(listOf(5L), SurveyCache.getReadyToSendSurveys().map { it.id })
        }
    }
}
