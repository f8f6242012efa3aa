package app.events2

import org.json.JSONObject

/**
 * Reads a named configuration resource as key/value entries: the feature of that name in the
 * running configuration, else the file bundled with the SDK under config/<name>.json, whose
 * top-level keys become the entries (objects and arrays as their JSON text).
 */
object ResourceReader {
    @JvmStatic
    fun read(name: String): List<KeyValuePair>? = FeatureConfigs.pairs(name) ?: bundled(name)

    private fun bundled(name: String): List<KeyValuePair>? = runCatching {
        val text = ResourceReader::class.java.classLoader!!.getResourceAsStream("config/$name.json")
            ?.bufferedReader()?.use { it.readText() } ?: return null
        val json = JSONObject(text)
        json.keys().asSequence().map { KeyValuePair(it, json.get(it).toString()) }.toList()
    }.getOrNull()
}
