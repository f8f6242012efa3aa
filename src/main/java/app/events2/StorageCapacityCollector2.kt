/*
 * Suspending step that converts the data directory's storage capacity to a string and stores it
 * under "totalStorageCapacity" in the shared JSON object, when the filter snapshot enables that
 * field.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.os.Environment
import org.json.JSONObject

class StorageCapacityCollector2(
    private val state: DeviceInfoEvent, private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if ((state.filterConfig.value as ConfigSnapshot).isEnabled("totalStorageCapacity")) json.put(
            "totalStorageCapacity",
            DeviceInfoReader.storageCapacity(Environment.getDataDirectory().path).toString()
        )
    }
}
