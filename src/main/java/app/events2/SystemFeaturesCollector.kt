package app.events2

import android.content.Context
import org.json.JSONObject

class SystemFeaturesCollector(
    private val context: Context,
    private val json: JSONObject
) {
    suspend fun collect() {
        // There is no filter check here. The key is left out only when the reader returns null.
        val features = SystemFeaturesReader.read(context)
        if (features != null) {
            json.put("systemFeatures", features)
        }
    }
}
