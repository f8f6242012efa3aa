package app.events2

import android.content.ContentResolver
import android.provider.Settings
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the device settings named by entries {"name", "type" (global, secure or system), optional
 * "key" to store the value under}.
 */
object DeviceSettingsReader {
    /** Entries that are not objects, lack a name or have another type are skipped. */
    @JvmStatic
    fun read(resolver: ContentResolver, entries: JSONArray?, target: JSONObject?) {
        if (entries == null || target == null) return
        for (i in 0 until entries.length()) {
            val entry = entries.optJSONObject(i) ?: continue
            val name = entry.optString("name")
            if (name.isEmpty()) continue
            val value = when (entry.optString("type")) {
                "global" -> Settings.Global.getString(resolver, name)
                "secure" -> Settings.Secure.getString(resolver, name)
                "system" -> Settings.System.getString(resolver, name)
                else -> continue
            }
            target.put(entry.optString("key", name), value ?: JSONObject.NULL)
        }
    }
}
