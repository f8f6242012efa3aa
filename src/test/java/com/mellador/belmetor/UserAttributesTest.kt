/*
 * Checks how user attributes set through the SDK show up in its reports and reads. The first test
 * sends a non-fatal report to a local backend on port 38080 and expects the report to carry only
 * the attributes still set. The second test expects a value at the configured character limit to
 * be kept and one character longer to be refused. Each test clears all attributes before it ends,
 * so the next test starts with none.
 */
package com.mellador.belmetor

import ai.belmetor.crash.models.BelmetorNonFatalException
import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import com.mellador.startAppSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BelmetorBackend

/** The user attributes the host sets, as the in-app SDK's reports carry them. */
@RunWith(RobolectricTestRunner::class)
class UserAttributesTest {

    @Test
    fun aNonFatalsStateCarriesTheAttributesTheHostLeft() {
        BelmetorBackend.start(38080).use { backend ->
            startAppSession()
            Belmetor.setUserAttribute("plan", "gold")
            Belmetor.setUserAttribute("coupon", "SPRING")
            // Coupon is set and then removed, so the report must show plan alone; if the removal
            // had not reached the state, the whole-object equality would fail.
            Belmetor.removeUserAttribute("coupon")
            Belmetor.reportNonFatal(BelmetorNonFatalException.Builder(IllegalStateException("checkout failed")).build())

            // The request body is JSON whose state field is itself a JSON string, so it is parsed
            // twice; single() fails unless exactly one /crashes request came back within the 5_000
            // ms wait.
            val state = JSONObject(JSONObject(backend.await("/crashes", 1, 5_000).single().body).getString("state"))
            assertEquals("""{"plan":"gold"}""", state.get("user_attributes").toString())
            Belmetor.clearAllUserAttributes()
        }
    }

    @Test
    fun anAttributeLongerThanTheLimitIsRefused() {
        startAppSession()
        val limit = CoreServiceLocator.userAttributesCharactersLimit
        Belmetor.setUserAttribute("note", "a".repeat(limit))
        // A value of exactly limit characters is kept and limit + 1 is refused; with a limit of
        // 100, the 101-character value leaves long unset.
        Belmetor.setUserAttribute("long", "a".repeat(limit + 1))

        assertEquals("a".repeat(limit), Belmetor.getUserAttribute("note"))
        assertNull(Belmetor.getUserAttribute("long"))
        Belmetor.clearAllUserAttributes()
        assertNull(Belmetor.getUserAttribute("note"))
    }
}
