package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class KernelInfoCollector(
    private val collector: DeviceInfoEvent,
    private val target: JSONObject
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The key is added only when the field filter enables kernelInfo.
        if (collector.filterConfig.value.isEnabled("kernelInfo")) {
            target.put(
                "kernelInfo",
                DeviceInfoUtils.getKernelInfo()
            )
        }
    }

}
