/*
 * Models a termination snapshot as a short history of foreground/background samples plus a session
 * composite id. Factory.create takes the previous snapshot, which parse rebuilds from JSON, and
 * appends the current foreground state to its history, capped at the 10 newest samples. The id
 * comes from the shared TerminationSnapshot helper.
 */
package ai.belmetor.terminations

import ai.belmetor.commons.logging.getOrReportError
import ai.belmetor.commons.utils.isAppInForeground
import ai.belmetor.library.util.extenstions.optNullableString
import android.content.Context
import org.json.JSONObject

internal data class PostAndroidRTerminationSnapshot(
    override val foregroundTimeline: List<Boolean>,
    override val sessionCompositeId: String?
) : TerminationSnapshot {

    object Factory {

        /**
         * With a null previous snapshot the timeline is just the current foreground state, for
         * example [true].
         */
        fun create(
            ctx: Context,
            previous: PostAndroidRTerminationSnapshot?
        ): PostAndroidRTerminationSnapshot = PostAndroidRTerminationSnapshot(
            foregroundTimeline = buildTimeline(ctx.isAppInForeground(), previous),
            sessionCompositeId = TerminationSnapshot.resolveSessionCompositeId(previous)
        )

        private fun buildTimeline(
            isInForegound: Boolean,
            previous: PostAndroidRTerminationSnapshot?
        ): List<Boolean> = previous?.foregroundTimeline
            ?.toMutableList()
            ?.run {
                // Add the new state
                add(isInForegound)
                // No need for more than 10 elements in the history, remove the oldest one.
                if (this.size > 10) {
                    // subList is a view, and the toList after run copies it into a standalone
                    // list. Example: a stored 10-entry timeline plus the new sample gives 11
                    // entries, and subList(1, 11) keeps the newest 10.
                    subList(1, this.size)
                } else {
                    this
                }
            }?.toList()
            ?: listOf(isInForegound)
    }

    override fun toJson(): JSONObject? = super.toJson()
    companion object {
        // A null json returns null without throwing. A missing FOREGROUND_TIMELINE array or a
        // non-boolean entry throws inside runCatching, and that failure goes to getOrReportError
        // with null as its first argument.
        fun parse(json: JSONObject?): PostAndroidRTerminationSnapshot? =
            runCatching {
                json?.run {
                    PostAndroidRTerminationSnapshot(
                        foregroundTimeline = getJSONArray("FOREGROUND_TIMELINE")
                            .run { List(length()) { index -> getBoolean(index) } },
                        sessionCompositeId = this.optNullableString("SESSION_COMPOSITE_ID")
                    )
                }
            }.getOrReportError(null, "Error while parsing the PostAndroidRTerminationSnapshot.")
    }
}
