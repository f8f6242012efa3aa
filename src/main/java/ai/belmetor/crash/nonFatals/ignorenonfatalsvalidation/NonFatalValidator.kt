package ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation

import org.json.JSONObject

/**
 * Whether a non-fatal (its error JSON and the exception's grouping JSON) matches an ignore rule.
 */
fun interface NonFatalValidator {
    fun matches(error: JSONObject, exception: JSONObject?): Boolean
}

/**
 * The validator the crash module hands out; a matching non-fatal is dropped.
 */
fun interface NonFatalRuleMatcher : NonFatalValidator

object NonFatalRuleFilter {
    @JvmStatic
    fun create(): NonFatalRuleMatcher = NonFatalRuleMatcher { error, exception ->
        getRuleMatcher().matches(error, exception)
    }
}
