/*
 * Adds the normalized local time from LocalTimeNormalizer to the payload under
 * "normalizedLocalTime" when the session's filter config enables that field.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class LocalTimeEnricher(
    private val sessionInfo: DeviceInfoEvent,
    private val payload: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (sessionInfo.filterConfig.value.isEnabled("normalizedLocalTime")) {
            payload.put("normalizedLocalTime", LocalTimeNormalizer.normalizedTime())
        }
    }
}
