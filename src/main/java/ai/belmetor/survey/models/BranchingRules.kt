/*
 * Converts rule lists to and from JSONArray in order, passing each element through BranchingRule's
 * JSON string form.
 */
package ai.belmetor.survey.models

import org.json.JSONArray
import org.json.JSONObject

internal fun List<BranchingRule>.toJsonArray(): JSONArray =
    JSONArray().apply { forEach { put(JSONObject(it.toJson())) } }

internal fun JSONArray.toBranchingRuleList() = List(length()) { i ->
    BranchingRule.fromJson(getJSONObject(i).toString())
}
