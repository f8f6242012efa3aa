/*
 * Adds the device's total and available RAM, in bytes, to the device-info JSON, each only when the
 * filter enables its field.
 */
package app.events2

import android.app.ActivityManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class MemoryCapacityEnricher(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val total = owner.filterConfig.value.isEnabled("totalMemoryCapacity")
        val available = owner.filterConfig.value.isEnabled("availableMemoryCapacity")
        // ActivityManager is queried once, and only when at least one of the two fields is wanted.
        if (total || available) {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // getMemoryInfo fills the new MemoryInfo in place; also then yields that filled
            // object.
            val memory = ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
            // Bytes, stored as strings like the storage capacities.
            if (total) json.put("totalMemoryCapacity", memory.totalMem.toString())
            if (available) json.put("availableMemoryCapacity", memory.availMem.toString())
        }
    }
}
