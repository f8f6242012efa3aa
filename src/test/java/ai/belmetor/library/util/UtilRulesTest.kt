/*
 * Plain JVM tests, run without Robolectric, of URL pattern building, query-string parsing and the
 * retrying lazy holder.
 */
package ai.belmetor.library.util

import ai.belmetor.library.util.extenstions.extractQueryParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilRulesTest {

    @Test
    fun urlPatternsMatchAnyTokenInThePlaceholder() {
        // The placeholder stands for one path segment, so a token that contains a slash does not
        // match. With no placeholder the whole URL must match, so a trailing X fails.
        val pattern = Regex(StringUtility.getRegexFormatForUrl("http://127.0.0.1/bugs/:bug_token/attachments", ":bug_token"))
        assertTrue(pattern.matches("http://127.0.0.1/bugs/abc123/attachments"))
        assertFalse(pattern.matches("http://127.0.0.1/bugs/abc/def/attachments"))
        assertFalse(Regex(StringUtility.getRegexFormatForUrl("http://127.0.0.1/bugs", null)).matches("http://127.0.0.1/bugsX"))
    }

    @Test
    fun queryParamsKeepTheirOrderAndEncoding() {
        // Values stay percent-encoded, a key without "=" maps to an empty string, and the fragment
        // is dropped.
        assertEquals(linkedMapOf("a" to "1%202", "b" to ""), "http://h/p?a=1%202&b#frag".extractQueryParams())
        assertNull("http://h/p".extractQueryParams())
    }

    @Test
    fun nullRetryLazyRunsAgainUntilItGetsAValue() {
        var calls = 0
        // The first call yields null, which is not kept, so the second read calls again. After
        // that the value sticks, and calls stays at 2.
        val lazy = nullRetryLazy { calls++; if (calls < 2) null else "value" }
        assertNull(lazy.value)
        assertEquals("value", lazy.value)
        assertEquals("value", lazy.value)
        assertEquals(2, calls)
    }
}
