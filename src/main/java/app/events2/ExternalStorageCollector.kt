/*
 * Reports available and total external storage capacity as strings in the shared JSON, each under
 * its own key and only when the filter enables that key. The storage path is looked up once, and
 * only if at least one of the two keys is enabled. A null or empty path leaves both keys out.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import android.text.TextUtils
import org.json.JSONObject

class ExternalStorageCollector(
    private val config: DeviceInfoEvent,
    private val context: Context,
    private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val checkAvailable = config.filterConfig.value.isEnabled("availableExtStorageCapacity")
        val checkTotal = config.filterConfig.value.isEnabled("totalExtStorageCapacity")
        if (checkAvailable || checkTotal) {
            val path = DeviceInfoReader.externalStoragePath(context)
            if (!TextUtils.isEmpty(path)) {
                if (checkAvailable) {
                    json.put("availableExtStorageCapacity", DeviceInfoReader.availableCapacity(path!!).toString())
                }
                if (checkTotal) {
                    json.put("totalExtStorageCapacity", DeviceInfoReader.storageCapacity(path!!).toString())
                }
            }
        }
    }
}
