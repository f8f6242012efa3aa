/*
 * Checks a non-fatal event against the configured ignore rules and exposes that check as one
 * shared NonFatalValidator. Rules are read from CrashLocator on every call.
 */
package ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation

import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONObject

private val ruleMatcher = NonFatalValidator { jsonObject, exception ->
    matchesAnyRule(jsonObject, exception)
}

fun getRuleMatcher(): NonFatalValidator = ruleMatcher

private fun matchesAnyRule(jsonObject: JSONObject, exception: JSONObject?): Boolean {
    if (!CrashLocator.getConfigurations().hasRules()) {
        BelmetorSDKLogger.w("BELMETOR-CR", "Rules are empty,invalid non fatal filtering rules")
        return false
    }
    val ignoredNonFatal =
        CrashLocator.getConfigurations().getIgnoredNonFatals()
            ?.filter { rule -> rule.hasNoCriteria() }
            ?.takeIf { it.isNotEmpty() }

    // A rule matches only if all four checks pass, evaluated left to right; rules without criteria
    // were already removed, and an empty remainder gives false.
    return ignoredNonFatal?.any { rule ->
        rule.matchesMessage(jsonObject) &&
            rule.matchesName(jsonObject) &&
            rule.matchesAppVersion() &&
            rule.matchesOriginalText(exception)
    } ?: false
}
