/*
 * Decides whether a batch of session IDs is kept by parsing each stored rating record as JSON and
 * checking it for a "dmus" key or a "csr" of 1. The IDs are kept or dropped as one group, never
 * one by one.
 */
package ai.belmetor.library.sessionV3.sync

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sessionV3.cache.SessionCacheManager
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

internal class RateDetectionSessionFilter(
    private val cacheManager: SessionCacheManager
) : SessionBatchingFilter {
    // Keeps the given sessions only if some stored rating data has "dmus" or a "csr" of 1.
    override fun invoke(sessionIds: List<String>): List<String> = runCatching {
        // Empty storage becomes null, so the elvis below returns an empty list. For records
        // [{"csr":0},{"dmus":1}], the map gives [false, true] and the fold gives true, so all IDs
        // are kept.
        cacheManager.querySessionsStoreRatingData().ifEmpty { null }?.map { session ->
            JSONObject(session)
        }?.map { json ->
            hasDmusData(json) || isCsrRated(json)
        }?.fold(false) { acc, shouldAddSession ->
            acc || shouldAddSession
        }?.let { shouldBatchSessions ->
            if (shouldBatchSessions) {
                sessionIds
            }
            else {
                emptyList()
            }
        } ?: emptyList()
    }.onFailure { error ->
        val errorMessage =
            "Something went wrong while filtering sessions with rate detection data".constructErrorMessage(
                error
            )
        // A parse or query failure is reported and logged, and getOrDefault then drops every ID.
        InstabugCore.reportError(error, errorMessage)
        BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, error)
    }.getOrDefault(emptyList())

    private fun hasDmusData(json: JSONObject): Boolean = json.has("dmus")

    /**
     * A missing "csr" falls back to 0, so it counts as not rated.
     */
    private fun isCsrRated(json: JSONObject): Boolean =
        json.optInt("csr", 0) == 1
}
