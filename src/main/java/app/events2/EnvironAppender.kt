/*
 * Puts the value of DeviceInfoUtils.environ() into the target JSON under environ, writing nothing
 * when it is null.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class EnvironAppender(
    private val target: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DeviceInfoUtils.environ()?.let {
            target.put("environ", it)
        }
    }
}
