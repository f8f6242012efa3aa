/*
 * Fetches one announcement from a local backend on port 38080, marks it as shown and caches it. It
 * then starts the submit job with submission disabled and checks two things: the announcement
 * turns SYNCED, and the backend receives no response request. The @After hook turns submission
 * back on, because the flag is static on ConfigurationsProviderImpl and shared by every test in
 * the JVM.
 */
package ai.belmetor.survey

import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.survey.announcements.cache.AnnouncementCache
import ai.belmetor.survey.announcements.models.Announcement
import ai.belmetor.survey.announcements.network.AnnouncementRequests
import ai.belmetor.survey.announcements.network.AnnouncementSubmitJob
import ai.belmetor.survey.common.models.SyncStatus
import ai.belmetor.survey.configuration.ConfigurationsProviderImpl
import com.mellador.MainApplication
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class AnnouncementsTest {
    @After
    fun submissionOn() {
        ConfigurationsProviderImpl.isSubmissionDisabled = false
    }

    private fun fetch(locale: String): List<Announcement> {
        // The future is completed with either the response or the error. A failed fetch therefore
        // surfaces as a ClassCastException at the cast below rather than a hang, and get waits at
        // most five seconds.
        val result = CompletableFuture<Any?>()
        AnnouncementRequests.getInstance().fetchAnnouncements(locale, object : Request.Callbacks<JSONObject, Throwable> {
            override fun onSucceeded(response: JSONObject?) {
                result.complete(response)
            }

            override fun onFailed(error: Throwable?) {
                result.complete(error)
            }
        })
        return Announcement.fromJson(result.get(5, TimeUnit.SECONDS) as JSONObject)
    }

    private fun awaitSynced(announcement: Announcement) {
        val end = System.currentTimeMillis() + 5_000
        // Polls every 20 ms for up to five seconds, since the submit job works on another thread.
        // The assert then fails if the announcement never synced.
        while (announcement.syncStatus != SyncStatus.SYNCED && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(SyncStatus.SYNCED, announcement.syncStatus)
    }

    @Test
    fun withSubmissionDisabledAnnouncementsAreMarkedSyncedWithoutARequest() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            backend.putAnnouncements("""[{"id":8,"announcement":[{"id":2}]}]""")
            val announcement = fetch("en").single().apply { markAsShown() }
            AnnouncementCache.save(announcement)
            ConfigurationsProviderImpl.isSubmissionDisabled = true
            AnnouncementSubmitJob.getInstance().start()

            awaitSynced(announcement)
            assertTrue(backend.received("/announcements/8/v2/responses").isEmpty())
        }
    }
}
