package app.events2

import org.json.JSONObject

class WebViewPackageEnricher(
    private val source: DeviceInfoEvent,
    private val payload: JSONObject,
) {
    suspend operator fun invoke() {
        // wvPkg is added only when it is listed in the snapshot's enabledKeys.
        if (source.filterConfig.value.enabledFields.contains("wvPkg")) {
            val webViewPkg = DeviceInfoUtils.webViewPackage()
            payload.put("wvPkg", webViewPkg)
        }
    }
}
