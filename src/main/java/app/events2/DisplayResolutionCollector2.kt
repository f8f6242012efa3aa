package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class DisplayResolutionCollector2(
    private val collector: DeviceInfoEvent,
    private val target: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The value is "width,height", e.g. "1080,2400", or "FAILURE" when metrics are
        // unavailable.
        if (collector.filterConfig.value.isEnabled("realDisplayResolution")) {
            target.put(
                "realDisplayResolution",
                DeviceInfoUtils.getRealDisplayMetrics(context)?.run {
                    "$widthPixels,$heightPixels"
                } ?: "FAILURE"
            )
        }
    }

}
