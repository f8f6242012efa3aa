/*
 * Holds one multiple-choice option's text and the id of its next question, and converts to and
 * from a JSON object string with keys text and next_question_id.
 */
package ai.belmetor.survey.models

import org.json.JSONObject
import java.io.Serializable

data class MCQOption(val text: String, val nextQuestionId: Long) : Serializable {

    fun toJson(): String = JSONObject().apply {
        put(KEY_TEXT, text)
        put(KEY_NEXT_QUESTION_ID, nextQuestionId)
    }.toString()

    companion object {
        private const val KEY_TEXT = "text"
        private const val KEY_NEXT_QUESTION_ID = "next_question_id"

        // Throws JSONException if a key is missing or if next_question_id cannot be read as a
        // number.
        fun fromJson(json: String): MCQOption = JSONObject(json).run {
            MCQOption(
                getString(KEY_TEXT),
                getLong(KEY_NEXT_QUESTION_ID),
            )
        }
    }
}
