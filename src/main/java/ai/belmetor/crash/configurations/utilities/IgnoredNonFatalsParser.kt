/*
 * Turns a configuration JSON string into the ignored non-fatal rules found under
 * crashes.ignored_non_fatals, building each one with IgnoredNonFatal.fromJson from the entry's
 * text.
 */
package ai.belmetor.crash.configurations.utilities

import ai.belmetor.crash.models.IgnoredNonFatal
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONObject

internal object IgnoredNonFatalsParser {
    @Suppress("SwallowedException")
    fun parseIgnoredNonFatals(configuration: String): List<IgnoredNonFatal>? {
        try {
            val json = JSONObject(configuration).optJSONObject("crashes")
            val ignoredNonFatalArray = json?.optJSONArray("ignored_non_fatals")

            val ignoredNonFatals = mutableListOf<IgnoredNonFatal>()

            ignoredNonFatalArray?.let {
                for (i in 0 until it.length()) {
                    // Entries that are not JSON objects are skipped. An object whose own parsing
                    // fails is still added, with its fields cleared by fromJson.
                    val ignoredNonFatal = it.optJSONObject(i) ?: continue
                    ignoredNonFatals.add(
                        IgnoredNonFatal().apply {
                            fromJson(ignoredNonFatal.toString())
                        },
                    )
                }
            }

            // If the "crashes" or "ignored_non_fatals" key is missing, the result is an empty
            // list.
            return ignoredNonFatals
        } catch (e: Exception) {
            BelmetorSDKLogger.e(
                "BELMETOR-CR",
                "something went wrong while parsing ignore non fatals response" + e.message,
            )
        }
        // This is reached only after an exception, such as input that is not valid JSON.
        return null
    }
}
