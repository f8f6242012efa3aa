/*
 * Unit-checks two network log rules without starting the app. The first is MaskingLogSanitizer
 * replacing configured header and query values with stars. The second is W3CTraceparentProvider
 * building a trace string from injected time and id providers.
 */
package ai.belmetor.library.networkinterception

import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.model.NetworkLog
import ai.belmetor.library.networkinterception.externaltrace.W3CTraceparentProvider
import ai.belmetor.library.networkinterception.sanitization.MaskingLogSanitizer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkLogRulesTest {

    @Test
    fun maskedHeadersAndQueryValuesAreStarredWhateverTheirCase() {
        val log = NetworkLog().apply {
            url = "http://127.0.0.1/items?Token=abc&page=2"
            requestHeaders = JSONObject().put("Authorization", "secret").put("Accept", "json").toString()
        }
        // The keys are given in lower case while the log uses Authorization and Token, so the
        // assertions pin case-insensitive matching; the unlisted Accept and page keep their
        // values.
        MaskingLogSanitizer(setOf("authorization"), setOf("token")).sanitize(log)

        val headers = JSONObject(log.requestHeaders)
        assertEquals("*****", headers.getString("Authorization"))
        assertEquals("json", headers.getString("Accept"))
        // Android's Uri is used to read the sanitized query back by its original key, Token.
        val query = android.net.Uri.parse(log.url)
        assertEquals("*****", query.getQueryParameter("Token"))
        assertEquals("2", query.getQueryParameter("page"))
    }

    @Test
    fun aGeneratedTraceparentRepeatsTheTimestampAndIdInEightHexDigits() {
        val trace = W3CTraceparentProvider(Provider { 0x1234_5678_9AL }, Provider { 255 })()
        // 0x123456789A keeps its low eight hex digits, 3456789a, and 255 pads to 000000ff; this
        // pair appears twice in the second field.
        assertEquals("00-3456789a000000ff3456789a000000ff-4942472d000000ff-01", trace.traceInfo)
        // legacyId carries the id provider's 255 as a Long.
        assertEquals(255L, trace.legacyId)
    }
}
