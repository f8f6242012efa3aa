package app.events2

import app.state.AppInfo
import org.json.JSONObject

class SdkVersionEnricher(
    private val sessionInfo: DeviceInfoEvent,
    private val payload: JSONObject,
) {
    suspend operator fun invoke() {
        // sdkVer is written only when the current snapshot enables it.
        if (sessionInfo.filterConfig.value.isEnabled("sdkVer")) {
            payload.put("sdkVer", AppInfo.sdkVersion())
        }
    }
}
