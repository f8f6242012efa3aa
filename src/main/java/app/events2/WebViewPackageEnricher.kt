package app.events2

import org.json.JSONObject

class WebViewPackageEnricher(
    private val source: CollectorContext,
    private val payload: JSONObject,
) {
    suspend operator fun invoke() {
        // wvPkg is added only when it is listed in the snapshot's enabledKeys.
        if (source.configSnapshotFactory.value.enabledKeys.contains("wvPkg")) {
            val webViewPkg = DeviceInfoUtils.webViewPackage()
            payload.put("wvPkg", webViewPkg)
        }
    }
}
