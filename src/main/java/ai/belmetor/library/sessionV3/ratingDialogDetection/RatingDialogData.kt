package ai.belmetor.library.sessionV3.ratingDialogDetection

import org.json.JSONObject

/**
 * A rating dialog seen during the session: how long it showed, in microseconds, and whether it
 * came through the custom store rating API.
 */
data class RatingDialogData(
    val durationMicros: Long,
    val customStoreRating: Boolean = false,
) {
    /**
     * The detection JSON of a session, [current] with this dialog's keys written over it.
     */
    fun toDetection(current: String?): String =
        (current?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()).apply {
            put("dmus", durationMicros)
            if (customStoreRating) put("csr", 1)
        }.toString()
}
