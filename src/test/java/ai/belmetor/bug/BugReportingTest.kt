/*
 * Checks the bug plugin's report categories fetch at session start, and the user consent rules.
 * The first test serves categories from the local backend and waits for BugReportSettings to hold
 * them. The second builds a DefaultUserConsentManager over an in-memory repository with the
 * plugin's configurations provider, then reads back what it keeps.
 */
package ai.belmetor.bug

import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.bug.userConsent.DefaultUserConsentManager
import ai.belmetor.bug.userConsent.DefaultUserConsentValidator
import ai.belmetor.bug.userConsent.InMemoryUserConsentRepository
import ai.belmetor.library.settings.SdkSettings
import com.mellador.leaveApp
import com.mellador.startAppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class BugReportingTest {
    @After
    fun endSession() {
        leaveApp()
        SdkSettings.getInstance().clearInvocationEvents()
    }

    /**
     * Waits up to 5 s, checking every 20 ms, and returns the categories or null.
     */
    private fun awaitCategories(): String? {
        val end = System.currentTimeMillis() + 5_000
        while (BugReportSettings.getInstance().reportCategories == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return BugReportSettings.getInstance().reportCategories
    }

    @Test
    fun reportCategoriesAreFetchedForTheCurrentLocale() {
        BelmetorBackend.start(38080).use { backend ->
            backend.putReportCategories("""[{"title":"Crash","slug":"crash"}]""")
            // The bug plugin starts the categories job when the session starts, with the app's first activity.
            startAppSession()
            assertEquals("""[{"title":"Crash","slug":"crash"}]""", awaitCategories())
            val request = backend.received("/application_categories").single()
            // The only categories request carries a locale query, and its value is stored as
            // lastLocale.
            assertTrue(request.query.startsWith("locale="))
            assertEquals(request.query.removePrefix("locale="), BugReportSettings.getInstance().lastLocale)
        }
    }

    @Test
    fun consentsAreTrimmedAndOneConsentIsKeptPerAction() {
        val configs = ServiceLocator.getConfigurationsProvider()
        val consents = DefaultUserConsentManager(InMemoryUserConsentRepository(configs), DefaultUserConsentValidator(configs), configs)
        // Of these four, only "logs" and "media" are kept. The blank key is dropped, and the
        // padded key shares drop_logs with "logs", which is the one kept for that action. The
        // 1200-character description is cut to the configured maximum.
        consents.add("  " + "k".repeat(150) + " ", "   ", true, false, "drop_logs")
        consents.add(" ", "no key", false, false, null)
        consents.add("logs", "Drop my logs", false, true, "drop_logs")
        consents.add("media", "d".repeat(1200), false, true, "drop_auto_captured_media")

        val kept = consents.getUserConsents()!!
        assertEquals(listOf("logs", "media"), kept.map { it.key })
        assertEquals(configs.userConsentDescriptionMaxLength(), kept[1].description!!.length)

        // A consent with no action is kept last, with its 150-character key cut to the key maximum
        // and its blank description stored as null.
        consents.add("k".repeat(150), "   ", true, false, null)
        assertEquals(configs.userConsentKeyMaxLength(), consents.getUserConsents()!!.last().key!!.length)
        assertEquals(null, consents.getUserConsents()!!.last().description)
    }
}
