/*
 * Builds a systemProps object from the "systemProps" resource, parsing its props array into it
 * with ConfigParser, and puts it into the target JSON. The object stays empty when props is
 * missing or empty.
 */
package app.events2

import app.state.isNullOrEmpty
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

class SystemPropsCollector(private val target: JSONObject) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val systemProps = JSONObject()
        // Skipped only when no "systemProps" items exist; a failure while reading still adds the object
        val hasItems = runCatching {
            val itemsArray = ResourceReader.read("systemProps") ?: return@runCatching false
            val propsArray = itemsArray.findValue("props", JSONArray::class.java)
            // Entries parsed before an exception stay in systemProps, because getOrDefault(true)
            // still attaches the partly filled object.
            if (!propsArray.isNullOrEmpty()) ConfigParser.parseConfigEntries(propsArray, systemProps)
            true
        }.getOrDefault(true)
        if (hasItems) {
            target.put("systemProps", systemProps)
        }
    }
}
