/*
 * Serializes a list of cached compose-span models into a JSON array, including the screen timing
 * fields only when the compose configuration reports that it is active. Entries with no spans
 * string are dropped, and a null or empty list gives null. Any exception during the build, such as
 * a spans string that is not valid JSON, makes the whole result null.
 */
package ai.belmetor.apm.compose.compose_spans.model.transform

import ai.belmetor.apm.compose.compose_spans.configuration.ComposeConfigurationProvider
import ai.belmetor.apm.compose.compose_spans.model.ComposeSpansCacheModel
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.library.map.Mapper
import org.json.JSONArray
import org.json.JSONObject

internal class ComposeSpansJsonMapper(private val configurationProvider: DependencyProvider<*>) :
    Mapper<List<ComposeSpansCacheModel>, JSONArray?> {

    fun toJsonArray(list: List<ComposeSpansCacheModel>?): JSONArray? {
        return runCatching {
            // The provider result is cast to ComposeConfigurationProvider, and a null result
            // counts as inactive.
            val shouldAddScreenFields =
                (configurationProvider() as ComposeConfigurationProvider?)?.isActive() ?: false

            if (list == null || list.isEmpty()) {
                null
            } else {
                JSONArray(
                    list.mapNotNull {
                        toJsonObject(it, shouldAddScreenFields)
                    }
                )
            }
        }.getOrNull()
    }

    private fun toJsonObject(
        model: ComposeSpansCacheModel,
        includeScreenFields: Boolean
    ): JSONObject? {
        val spansJsonString = model.spansJsonString

        return if (spansJsonString.isNullOrEmpty()) {
            null
        } else {
            JSONObject().apply {
                // name of the (composable) screen
                put("n", model.name)

                // screen (composable) related fields
                if (includeScreenFields) addScreenFields(model, this)

                // list of span objects
                put("stgs", JSONArray(spansJsonString))
            }
        }
    }

    /**
     * Fields are written into the passed object in place, and only for models flagged as screens;
     * toJsonObject does not use the returned value.
     */
    private fun addScreenFields(model: ComposeSpansCacheModel, jsonObject: JSONObject): JSONObject? {
        return if (model.shouldShowAsScreen) {
            jsonObject.apply {
                put("isl", model.shouldShowAsScreen)

                // start timestamp micros
                put("st", model.startTimestampMicros)

                // duration micros
                put("dmus", model.durationMicros)
            }
        } else null
    }

    override fun map(from: List<ComposeSpansCacheModel>): JSONArray? = toJsonArray(from)
}
