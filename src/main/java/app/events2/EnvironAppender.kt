package app.events2

import org.json.JSONObject

class EnvironAppender(
    private val target: JSONObject,
) {
    suspend fun append() {
        // The key is left out when no environ value is available.
        DeviceInfoUtils.environ()?.let {
            target.put("environ", it)
        }
    }
}
