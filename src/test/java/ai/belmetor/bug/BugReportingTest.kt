package ai.belmetor.bug

import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.bug.view.actionList.service.ReportCategoriesJob
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class BugReportingTest {
    private fun awaitCategories(): String? {
        val end = System.currentTimeMillis() + 5_000
        while (BugReportSettings.getInstance().reportCategories == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return BugReportSettings.getInstance().reportCategories
    }

    @Test
    fun reportCategoriesAreFetchedForTheCurrentLocale() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            backend.putReportCategories("""[{"title":"Crash","slug":"crash"}]""")
            ReportCategoriesJob.getInstance().start()
            assertEquals("""[{"title":"Crash","slug":"crash"}]""", awaitCategories())
            val request = backend.received("/application_categories").single()
            assertTrue(request.query.startsWith("locale="))
            assertEquals(request.query.removePrefix("locale="), BugReportSettings.getInstance().lastLocale)
        }
    }
}
