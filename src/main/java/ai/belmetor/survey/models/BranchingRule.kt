/*
 * Pairs an integer answer value with the id of the next question, and converts to and from a JSON
 * object string.
 */
package ai.belmetor.survey.models

import org.json.JSONObject
import java.io.Serializable

data class BranchingRule(val value: Int, val nextQuestionId: Long) : Serializable {

    fun toJson(): String = JSONObject().apply {
        put(KEY_VALUE, value)
        put(KEY_NEXT_QUESTION_ID, nextQuestionId)
    }.toString()

    companion object {
        private const val KEY_VALUE = "value"
        private const val KEY_NEXT_QUESTION_ID = "next_question_id"

        // Throws JSONException if a key is missing or cannot be read as a number.
        fun fromJson(json: String) = JSONObject(json).run {
            BranchingRule(getInt(KEY_VALUE), getLong(KEY_NEXT_QUESTION_ID))
        }
    }
}
