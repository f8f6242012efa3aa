/*
 * Adds DeviceInfoUtils.locale() to the target JSON under locale, only when the event's filter
 * config enables the locale field.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class LocaleAppender(private val sdk: DeviceInfoEvent, private val target: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (sdk.filterConfig.value.isEnabled("locale")) {
            target.put("locale", DeviceInfoUtils.locale())
        }
    }
}
