package app.events2

import android.content.Context
import org.json.JSONObject

class UsersInfoCollector(
    val config: DeviceInfoEvent,
    val json: JSONObject,
    val context: Context
) {

    /**
     * Writes usersInfo only when that field is enabled; otherwise json is unchanged.
     */
    suspend fun collect() {
        if (config.filterConfig.value.isEnabled("usersInfo")) {
            json.put("usersInfo", DeviceInfoUtils.getUsersInfo(context))
        }
    }
}
