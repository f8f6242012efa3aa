/*
 * Puts the users info under usersInfo in the shared JSON object when the filter config enables
 * that field.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class UsersInfoCollector(
    val config: DeviceInfoEvent,
    val json: JSONObject,
    val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("usersInfo")) {
            // JSONObject.put with a null value removes the key.
            json.put("usersInfo", DeviceInfoUtils.getUsersInfo(context))
        }
    }
}
