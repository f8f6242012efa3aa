package app.events2

import org.json.JSONObject

object DeviceUidValidator {
    /** An identifier is resolved unless its configuration switches it off with "enabled": false. */
    @JvmStatic
    fun isValid(identifier: JSONObject): Boolean = identifier.optBoolean("enabled", true)
}
