package ai.belmetor.featuresrequest

import ai.belmetor.featuresrequest.models.FeatureRequestPayload
import ai.belmetor.featuresrequest.models.NewComment
import ai.belmetor.featuresrequest.models.TimelineItem
import ai.belmetor.featuresrequest.network.service.FeaturesRequestService
import ai.belmetor.featuresrequest.network.timelinerepository.TimelineCallback
import ai.belmetor.featuresrequest.network.timelinerepository.TimelineRepository
import ai.belmetor.library.networkv2.request.Request
import com.mellador.MainApplication
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class FeatureRequestsTest {
    private fun timelineCallback(result: CompletableFuture<Any?>) = object : TimelineCallback {
        override fun onSuccess(response: Any?) {
            result.complete(response)
        }

        override fun onError(e: Throwable?) {
            result.complete(e)
        }
    }

    @Test
    fun aSubmittedFeatureGetsACommentThatItsTimelineShows() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            val sent = CompletableFuture<Any?>()
            val payload = FeatureRequestPayload("Ann", "ann@example.com", null).apply {
                title = "Dark mode"
                description = "Please"
            }
            FeaturesRequestService.getInstance().send(payload, object : Request.Callbacks<Boolean, Throwable> {
                override fun onSucceeded(response: Boolean?) {
                    sent.complete(response)
                }

                override fun onFailed(error: Throwable?) {
                    sent.complete(error)
                }
            })
            assertEquals(true, sent.get(5, TimeUnit.SECONDS))
            assertEquals("Dark mode", JSONObject(backend.received("/feature_reqs").single().body).getString("title"))

            val commented = CompletableFuture<Any?>()
            TimelineRepository.getInstance().addComment(NewComment(1, "Yes!", "Bob", "bob@example.com"), timelineCallback(commented))
            assertEquals("Yes!", (commented.get(5, TimeUnit.SECONDS) as JSONObject).getString("body"))

            val fetched = CompletableFuture<Any?>()
            TimelineRepository.getInstance().fetchTimeline(1, timelineCallback(fetched))
            val timeline = fetched.get(5, TimeUnit.SECONDS) as TimelineItem
            assertEquals(1L, timeline.featureId)
            assertEquals(listOf("Yes!"), timeline.events.map { it.body })
        }
    }

    @Test
    fun anUnknownFeatureReachesTheCallbackAsAnError() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use {
            val fetched = CompletableFuture<Any?>()
            TimelineRepository.getInstance().fetchTimeline(99, timelineCallback(fetched))
            assertTrue(fetched.get(5, TimeUnit.SECONDS) is Throwable)
        }
    }
}
