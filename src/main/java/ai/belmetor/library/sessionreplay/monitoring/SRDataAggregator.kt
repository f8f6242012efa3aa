/*
 * Keeps only the most recently added JSON object and deserializes it on aggregate, returning null
 * if none was added or parsing fails.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.DataAggregator
import org.json.JSONObject

internal class SRDataAggregator : DataAggregator<SRAnalytics?> {
    private var json: JSONObject? = null
    override fun aggregate(): SRAnalytics? =
        json?.let {
            SRAnalytics.Deserializer.fromJson(it)
        }

    override fun add(data: JSONObject) {
        json = data
    }
}
