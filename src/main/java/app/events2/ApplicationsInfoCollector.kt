package app.events2

import android.content.Context
import org.json.JSONObject

class ApplicationsInfoCollector(private val context: Context, private val json: JSONObject) {
    fun collect() {
        val applicationsInfo = ApplicationsInfoReader.read(context)
        // No config gate here; the key is omitted when read returns null.
        if (applicationsInfo != null) json.put("applicationsInfo", applicationsInfo)
    }
}
