package app.events2

import android.content.Context
import org.json.JSONObject

class DisplayResolutionCollector2(
    private val collector: DeviceInfoEvent,
    private val target: JSONObject,
    private val context: Context
) {

    suspend operator fun invoke() {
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
