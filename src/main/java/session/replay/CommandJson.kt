/*
 * Serializes a command name to a JSON string, adding a config object only when a mask level or
 * quality profile is given.
 */
package session.replay

import com.amplitude.android.sessionreplay.config.MaskLevel
import org.json.JSONObject

object CommandJson {
    fun buildCommand(
        command: String,
        maskLevel: MaskLevel?,
        qualityProfile: DeviceProfile?,
    ): String {
        return JSONObject().apply {
            put("command", command)
            // With both null the key is left out, so buildCommand("start", null, null) gives
            // {"command":"start"}.
            if (maskLevel != null || qualityProfile != null) {
                val configObj = JSONObject()
                if (maskLevel != null) {
                    // Enum names are lowercased, so a constant FOO is sent as foo.
                    configObj.put("maskLevel", maskLevel.name.lowercase())
                }
                if (qualityProfile != null) {
                    configObj.put("qualityProfile", qualityProfile.name.lowercase())
                }
                put("config", configObj)
            }
        }.toString()
    }
}
