/*
 * Converts option lists to and from JSONArray in order through MCQOption's JSON string form; an
 * empty array gives an empty list.
 */
package ai.belmetor.survey.models

import org.json.JSONArray
import org.json.JSONObject

internal fun List<MCQOption>.toJsonArray(): JSONArray =
    JSONArray().apply { forEach { put(JSONObject(it.toJson())) } }

internal fun JSONArray.toMCQOptionList() = List(length()) { i ->
    MCQOption.fromJson(getJSONObject(i).toString())
}
