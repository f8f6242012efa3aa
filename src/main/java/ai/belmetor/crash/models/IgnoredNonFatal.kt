/*
 * Holds one ignored non-fatal rule as four nullable fields, set only at construction or by
 * fromJson. It converts to and from JSON under the keys en, em_regex, app_versions and gs.
 * Equality and hash code compare all four fields by value.
 */
package ai.belmetor.crash.models

import ai.belmetor.library.internal.storage.cache.Cacheable
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONArray
import org.json.JSONObject

internal class IgnoredNonFatal(
    name: String? = null,
    emRegex: String? = null,
    appVersions: List<String>? = null,
    groupingSignature: String? = null,
) : Cacheable {

    var name: String? = name
        private set

    var emRegex: String? = emRegex
        private set

    var appVersions: List<String>? = appVersions
        private set

    var groupingSignature: String? = groupingSignature
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IgnoredNonFatal) return false

        if (name != other.name) return false
        if (emRegex != other.emRegex) return false
        if (appVersions != other.appVersions) return false
        if (groupingSignature != other.groupingSignature) return false

        return true
    }

    override fun fromJson(s: String?) {
        // A null input clears every field and leaves appVersions as an empty list rather than
        // null.
        if (s == null) {
            name = null
            emRegex = null
            groupingSignature = null
            appVersions = emptyList()
            return
        }

        try {
            val json = JSONObject(s)

            // A missing key yields null through the fallback argument.
            name = json.optString("en", null)
            emRegex = json.optString("em_regex", null)
            groupingSignature = json.optString("gs", null)
            val jsonArray = json.optJSONArray("app_versions")

            // A missing array becomes an empty list, so appVersions is never null after fromJson.
            appVersions = jsonArray?.let {
                (0 until it.length()).map { idx ->
                    it.getString(idx)
                }
            } ?: emptyList()
        } catch (e: Exception) {
            // Any failure discards partial results, so a bad entry leaves all fields cleared
            // instead of half-filled.
            name = null
            emRegex = null
            groupingSignature = null
            appVersions = emptyList()

            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "something went wrong while parsing ignored nonFatal from json object" + e.message,
            )
        }
    }

    override fun hashCode(): Int {
        // Uses the same four fields as equals, which keeps hash codes consistent with equality.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (emRegex?.hashCode() ?: 0)
        result = 31 * result + (appVersions?.hashCode() ?: 0)
        result = 31 * result + (groupingSignature?.hashCode() ?: 0)
        return result
    }

    override fun toJson(): String {
        return try {
            val json = JSONObject()

            // Putting a null value removes the key, so null fields are left out of the output and
            // read back as null by fromJson.
            json.put("en", name)
            json.put("em_regex", emRegex)
            // A null list is written as an empty array, so it reads back as an empty list.
            json.put("app_versions", appVersions?.let { JSONArray(it) } ?: JSONArray())
            json.put("gs", groupingSignature)

            json.toString()
        } catch (e: Exception) {
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "something went wrong while parsing ignored nonFatal json object",
            )
            e.message ?: "unknown error"
        }
    }

    override fun toString(): String {
        return "IgnoredNonFatal(en=$name, emRegex=$emRegex, appVersions=$appVersions, gs=$groupingSignature)"
    }
}
