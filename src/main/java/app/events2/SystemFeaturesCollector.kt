/*
 * Copies whatever SystemFeaturesReader returns into the shared JSON under "systemFeatures",
 * skipping null; unlike the other collectors here, it checks no filter key.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class SystemFeaturesCollector(
    private val context: Context,
    private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val features = SystemFeaturesReader.read(context)
        if (features != null) {
            json.put("systemFeatures", features)
        }
    }
}
