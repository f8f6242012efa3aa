/*
 * Adds the JVM's os.arch property as kernelArch when the filter enables it; a null value leaves
 * the key out, as org.json put does with null.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class KernelArchCollector(private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("kernelArch")) {
            json.put("kernelArch", System.getProperty("os.arch"))
        }
    }
}
