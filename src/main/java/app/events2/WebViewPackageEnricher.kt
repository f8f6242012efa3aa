/*
 * Puts DeviceInfoUtils.webViewPackage() into the payload under "wvPkg" when the source's filter
 * config lists that field among its enabledFields.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class WebViewPackageEnricher(
    private val source: DeviceInfoEvent,
    private val payload: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (source.filterConfig.value.enabledFields.contains("wvPkg")) {
            val webViewPkg = DeviceInfoUtils.webViewPackage()
            payload.put("wvPkg", webViewPkg)
        }
    }
}
