/*
 * Extension checks that test one IgnoredNonFatal rule against a non-fatal event's JSON and its
 * exception JSON. Each check returns true when its rule field is unset or empty, so only
 * configured fields narrow a match, and the filter combines the checks with a logical AND.
 */
package ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation

import ai.belmetor.crash.models.IgnoredNonFatal
import ai.belmetor.library.Belmetor
import ai.belmetor.library.util.DeviceStateProvider
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONObject

internal fun IgnoredNonFatal.matchesName(jsonObject: JSONObject): Boolean {
    return try {
        // Prefers error.name; when it is missing or empty, falls back to the top-level e_name,
        // which optString returns as empty when absent.
        val eventName =
            jsonObject.optJSONObject("error")?.optString("name").orEmpty()
                .ifEmpty {
                    jsonObject.optString("e_name")
                } ?: ""
        val name = name?.takeIf { it.isNotEmpty() }
        name?.let {
            name == eventName
        } ?: true
    } catch (th: Throwable) {
        BelmetorSDKLogger.e("BELMETOR-CR", "something went wrong while extracting exception name: ${th.message}")
        false
    }
}

internal fun IgnoredNonFatal.matchesAppVersion(): Boolean {
    val appVersion = DeviceStateProvider.getAppVersion(Belmetor.getApplicationContext())
    // A null or empty version list matches any app version; otherwise the current version must
    // equal one entry exactly.
    return appVersions?.takeIf { it.isNotEmpty() }?.any { it == appVersion } ?: true
}

// Signatures of short stack traces must match exactly; longer ones only need to be contained.
internal fun IgnoredNonFatal.matchesOriginalText(exception: JSONObject?): Boolean {
    val length = exception?.optInt("length")
    val cleanStackTrace = exception?.optString("original")

    return groupingSignature?.takeIf { it.isNotEmpty() }?.let {
        when {
            // optInt returns 0 for a missing length, so an exception without it takes the
            // exact-equality branch, while a null exception falls through to false.
            length != null && length < 40 ->
                groupingSignature == cleanStackTrace

            length != null && groupingSignature != null && cleanStackTrace != null ->
                cleanStackTrace.contains(it, false)

            else -> false
        }
    } ?: true
}

// True when the rule defines at least one non-blank criterion.
internal fun IgnoredNonFatal.hasNoCriteria(): Boolean {
    val isGroupingSignatureEmpty = groupingSignature?.isBlank() ?: true
    val isNameEmpty = name?.isBlank() ?: true
    val isEmRegexEmpty = emRegex?.isBlank() ?: true
    // A version list made only of blank entries counts as empty.
    val isAppVersionsBlank = appVersions?.all { it.isBlank() } ?: true

    return !isGroupingSignatureEmpty || !isNameEmpty || !isEmRegexEmpty || !isAppVersionsBlank
}

internal fun IgnoredNonFatal.matchesMessage(jsonObject: JSONObject): Boolean {
    return try {
        val eventMessage =
            jsonObject.optJSONObject("error")?.optString("message").orEmpty()
                .ifEmpty {
                    jsonObject.optString("e_message")
                } ?: ""
        val regex = emRegex?.takeIf { it.isNotEmpty() }
        regex?.let { RegexMatcher.matchesRegex(it, eventMessage) } ?: true
    } catch (th: Throwable) {
        BelmetorSDKLogger.e("BELMETOR-CR", "something went wrong while extracting message: ${th.message}")
        false
    }
}
