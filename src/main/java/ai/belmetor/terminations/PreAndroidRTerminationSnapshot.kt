/*
 * Models a termination snapshot that also records a capture time and sticky ANR and crash flags on
 * top of the foreground history and session composite id. Factory.create combines the current
 * foreground state, an optional state label and the previous snapshot into a new snapshot. parse
 * and toJson map the same fields to and from JSON under fixed upper-case keys, so the two must
 * stay in step.
 */
package ai.belmetor.terminations

import ai.belmetor.commons.logging.getOrReportError
import ai.belmetor.commons.utils.isAppInForeground
import ai.belmetor.library.util.extenstions.optNullableString
import android.content.Context
import org.json.JSONObject

internal data class PreAndroidRTerminationSnapshot(
    val timestamp: Long,
    override val foregroundTimeline: List<Boolean>,
    override val sessionCompositeId: String?,
    val isInAnr: Boolean,
    val hasCrashed: Boolean
) : TerminationSnapshot {

    object Factory {

        /**
         * The timestamp is always the current wall-clock time. Without a previous snapshot, both
         * flags start from false unless the state label sets them.
         */
        fun create(
            ctx: Context,
            previous: PreAndroidRTerminationSnapshot? = null,
            state: String? = null
        ): PreAndroidRTerminationSnapshot = PreAndroidRTerminationSnapshot(
            timestamp = System.currentTimeMillis(),
            foregroundTimeline = buildTimeline(ctx.isAppInForeground(), previous),
            sessionCompositeId = TerminationSnapshot.resolveSessionCompositeId(previous),
            isInAnr = resolveAnrState(state, previous?.isInAnr ?: false),
            hasCrashed = isCrashState(state, previous?.hasCrashed ?: false)
        )

        private fun buildTimeline(
            isInForegound: Boolean,
            previous: PreAndroidRTerminationSnapshot?
        ): List<Boolean> = previous?.foregroundTimeline
            ?.toMutableList()
            ?.run {
                // Add the new state
                add(isInForegound)
                // No need for more than 10 elements in the history, remove the oldest one.
                if (this.size > 10) {
                    // Trimming to the newest 10 samples: an 11-entry list becomes entries 1
                    // through 10, and toList then copies the view.
                    subList(1, this.size)
                } else {
                    this
                }
            }?.toList()
            ?: listOf(isInForegound)

        private fun resolveAnrState(
            state: String?,
            previous: Boolean
        ): Boolean {
            // "Anr" sets the flag and "Anr Recovery" clears it. Any other label, including null,
            // keeps the previous value, so an ANR stays flagged across later snapshots until a
            // recovery label arrives.
            return when (state) {
                "Anr" -> true
                "Anr Recovery" -> false
                else -> previous
            }
        }

        private fun isCrashState(
            state: String?,
            previous: Boolean
        ): Boolean {
            // Nothing here resets the crash flag. Once a "Crash" label sets it, every later
            // snapshot built from this one keeps true.
            return if (state == "Crash") {
                true
            } else {
                previous
            }
        }
    }

    companion object {
        /**
         * TIMESTAMP, IS_IN_ANR and HAS_CRASHED are read with throwing getters. If any of them or
         * the timeline array is missing, the whole parse fails through getOrReportError instead of
         * filling in defaults.
         */
        fun parse(json: JSONObject?): PreAndroidRTerminationSnapshot? =
            runCatching {
                json?.run {
                    PreAndroidRTerminationSnapshot(
                        foregroundTimeline = getJSONArray("FOREGROUND_TIMELINE")
                            .run { List(length()) { index -> getBoolean(index) } },
                        sessionCompositeId = this.optNullableString(
                            "SESSION_COMPOSITE_ID"
                        ),
                        timestamp = getLong("TIMESTAMP"),
                        isInAnr = getBoolean("IS_IN_ANR"),
                        hasCrashed = getBoolean("HAS_CRASHED")
                    )
                }
            }.getOrReportError(null, "Error while parsing the PreAndroidRTerminationSnapshot.")
    }

    /**
     * Adds this type's three extra keys to the object built by the parent. If that object is null,
     * the result stays null.
     */
    override fun toJson(): JSONObject? = runCatching {
        super.toJson()?.apply {
            put("TIMESTAMP", timestamp)
            put("IS_IN_ANR", isInAnr)
            put("HAS_CRASHED", hasCrashed)
        }
    }.getOrReportError(null, "error while serialized PreAndroidRTerminationSnapshot to JsonObject")
}
