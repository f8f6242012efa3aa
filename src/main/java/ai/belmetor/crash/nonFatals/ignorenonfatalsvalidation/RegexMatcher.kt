/*
 * Tests a message against a rule's regular expression, compiling the pattern anew on every call.
 */
package ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation

import ai.belmetor.library.util.BelmetorSDKLogger
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

internal object RegexMatcher {
    fun matchesRegex(emRegex: String, message: String): Boolean =
        try {
            val pattern = Pattern.compile(emRegex)
            val matcher = pattern.matcher(message)
            // find accepts a match anywhere, so "timeout" matches "read timeout"; a malformed
            // pattern is logged and gives false.
            matcher.find()
        } catch (e: PatternSyntaxException) {
            BelmetorSDKLogger.w("BELMETOR-CR", "Invalid non-fatal filtering rule invalid regex $emRegex ) ${e.message}")
            false
        }
}
