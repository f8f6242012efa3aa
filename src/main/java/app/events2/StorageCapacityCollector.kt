package app.events2

import android.os.Environment
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class StorageCapacityCollector(private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Free bytes of the data partition, stored as a string like totalStorageCapacity.
        if (owner.filterConfig.value.isEnabled("availableStorageCapacity")) {
            json.put("availableStorageCapacity", DeviceInfoReader.availableCapacity(Environment.getDataDirectory().path).toString())
        }
    }
}
