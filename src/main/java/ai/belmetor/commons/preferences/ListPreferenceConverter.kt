package ai.belmetor.commons.preferences

import ai.belmetor.library.internal.storage.cache.Cacheable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps a list of cacheable models as a JSON array of {"type", "json"} entries and makes them
 * again on read; unset or unreadable text reads as null.
 */
internal class ListPreferenceConverter : PreferenceConverter<List<*>?> {
    override val defaultValue: List<*>? = null

    override fun toString(value: List<*>?): String? =
        value?.filterIsInstance<Cacheable>()?.fold(JSONArray()) { array, item ->
            array.put(JSONObject().put(KEY_TYPE, item.javaClass.name).put(KEY_JSON, item.toJson()))
        }?.toString()

    override fun fromString(text: String?): List<*>? =
        text?.let { runCatching { JSONArray(it) }.getOrNull() }?.let { array ->
            (0 until array.length()).mapNotNull { index ->
                runCatching {
                    val entry = array.getJSONObject(index)
                    val constructor = Class.forName(entry.getString(KEY_TYPE)).getDeclaredConstructor()
                    constructor.isAccessible = true
                    (constructor.newInstance() as Cacheable).apply { fromJson(entry.getString(KEY_JSON)) }
                }.getOrNull()
            }
        }

    private companion object {
        const val KEY_TYPE = "type"
        const val KEY_JSON = "json"
    }
}
