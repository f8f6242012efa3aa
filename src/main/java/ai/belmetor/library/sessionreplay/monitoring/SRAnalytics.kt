/*
 * Holds one session's replay monitoring counters, flags and error codes, and converts them to and
 * from a JSON object with snake_case keys. toJson writes every field. The deserializer needs
 * session_id and copies only the keys that are present, so defaults stay for the rest. Both
 * directions catch any exception and return null.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.IBGCacheable
import ai.belmetor.library.util.extenstions.toMutableStringSet
import org.json.JSONArray
import org.json.JSONObject

/**
 * Counters and flags are vars, so an instance can be updated in place; equality and copy cover
 * every constructor field.
 */
internal data class SRAnalytics(
    val sessionId: String,
    var ibgLogsCount: Long = 0,
    var networkLogsCount: Long = 0,
    var userStepsCount: Long = 0,
    var screenshotsMetadataCount: Long = 0,
    var screenshotsCount: Long = 0,
    var samplingDrops: Long = 0,
    var sessionStorageViolationDrops: Long = 0,
    var screenshotsStorageViolationDrops: Long = 0,
    var aggregateStorageViolation: Boolean = false,
    val errors: MutableSet<String> = mutableSetOf(),
    var isSDKSampled: Boolean = false,
    var screenshotQuality: Int? = null,
    var capturingMode: Int? = null,
    var unattachedRecRemoved: Boolean = false,
) : IBGCacheable {
    /**
     * With org.json, putting a null value removes the key, so screenshot_quality and
     * capturing_mode appear only when set.
     */
    override fun toJson(): JSONObject? = runCatching {
        JSONObject().apply {
            put("session_id", sessionId)
            put("ibg_logs_count", ibgLogsCount)
            put("network_logs_count", networkLogsCount)
            put("user_steps_count", userStepsCount)
            put("screenshots_metadata_count", screenshotsMetadataCount)
            put("screenshots_count", screenshotsCount)
            put("sampling_drops", samplingDrops)
            put("session_storage_violation_drops", sessionStorageViolationDrops)
            put(
                "screenshots_storage_violation_drops",
                screenshotsStorageViolationDrops
            )
            put("aggregate_storage_violation", aggregateStorageViolation)
            // The errors set becomes a JSON array of its strings.
            put("errors", JSONArray(errors))
            put("sdk_sampled", isSDKSampled)
            put("screenshot_quality", screenshotQuality)
            put("capturing_mode", capturingMode)
            put("unattached_rec_removed", unattachedRecRemoved)
        }
    }.getOrNull()

    companion object

    object Deserializer {
        fun fromJson(json: JSONObject): SRAnalytics? = runCatching {
            // Without session_id no model is built; the later safe-call assignments then do
            // nothing, and null is returned.
            val model = if (json.has("session_id")) {
                SRAnalytics(sessionId = json.optString("session_id"))
            } else {
                null
            }
            // The has checks keep defaults for missing keys; optLong returns 0 for values it
            // cannot convert, so "ibg_logs_count":"abc" yields 0.
            if (json.has("ibg_logs_count")) {
                model?.ibgLogsCount = json.optLong("ibg_logs_count")
            }
            if (json.has("network_logs_count")) {
                model?.networkLogsCount = json.optLong("network_logs_count")
            }
            if (json.has("user_steps_count")) {
                model?.userStepsCount = json.optLong("user_steps_count")
            }
            if (json.has("screenshots_metadata_count")) {
                model?.screenshotsMetadataCount = json.optLong("screenshots_metadata_count")
            }
            if (json.has("screenshots_count")) {
                model?.screenshotsCount = json.optLong("screenshots_count")
            }
            if (json.has("sampling_drops")) {
                model?.samplingDrops = json.optLong("sampling_drops")
            }
            if (json.has("session_storage_violation_drops")) {
                model?.sessionStorageViolationDrops = json.optLong("session_storage_violation_drops")
            }
            if (json.has("screenshots_storage_violation_drops")) {
                model?.screenshotsStorageViolationDrops =
                    json.optLong("screenshots_storage_violation_drops")
            }
            if (json.has("aggregate_storage_violation")) {
                model?.aggregateStorageViolation = json.optBoolean("aggregate_storage_violation")
            }

            // Errors are added to the default empty set; a missing key, or an errors value that is
            // not an array, leaves it empty.
            json.optJSONArray("errors")?.toMutableStringSet()
                ?.let {
                    model?.errors?.addAll(it)
                }
            if (json.has("sdk_sampled")) {
                model?.isSDKSampled = json.optBoolean("sdk_sampled")
            }
            if (json.has("screenshot_quality")) {
                // A present key whose value is not numeric gives 0 here, not null.
                model?.screenshotQuality = json.optInt("screenshot_quality")
            }
            if (json.has("capturing_mode")) {
                model?.capturingMode = json.optInt("capturing_mode")
            }
            if (json.has("unattached_rec_removed")) {
                model?.unattachedRecRemoved = json.optBoolean("unattached_rec_removed")
            }
            model
        }.getOrNull()
    }
}
