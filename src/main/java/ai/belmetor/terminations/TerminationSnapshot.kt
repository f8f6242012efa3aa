package ai.belmetor.terminations

import ai.belmetor.terminations.di.TerminationsModule
import org.json.JSONArray
import org.json.JSONObject

/**
 * What a termination captor keeps on disk: whether the app was in the foreground at each of the
 * last captures, oldest first, and the session it belongs to.
 */
interface TerminationSnapshot {
    val foregroundTimeline: List<Boolean>
    val sessionCompositeId: String?

    fun toJson(): JSONObject? = JSONObject()
        .put("FOREGROUND_TIMELINE", JSONArray(foregroundTimeline))
        .apply { sessionCompositeId?.let { put("SESSION_COMPOSITE_ID", it) } }

    companion object {
        /**
         * The running session's id once one started in the foreground, else the previous snapshot's.
         */
        fun resolveSessionCompositeId(previous: TerminationSnapshot?): String? =
            TerminationsModule.sessionCompositeId ?: previous?.sessionCompositeId
    }
}
