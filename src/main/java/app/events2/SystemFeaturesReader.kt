package app.events2

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Whether the device has each system feature named by the "systemFeatures" feature.
 */
object SystemFeaturesReader {
    /** Null when the running configuration names no features. */
    @JvmStatic
    fun read(context: Context): JSONObject? {
        val features = FeatureConfigs.pairs("systemFeatures")?.findValue("features", JSONArray::class.java) ?: return null
        val result = JSONObject()
        for (i in 0 until features.length()) {
            val name = features.optString(i)
            if (name.isNotEmpty()) result.put(name, context.packageManager.hasSystemFeature(name))
        }
        return result
    }
}
