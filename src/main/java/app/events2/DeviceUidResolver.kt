package app.events2

import android.content.Context
import android.media.MediaDrm
import android.provider.Settings
import app.device.DeviceIdProvider
import app.state.SdkStateCheck
import org.json.JSONObject
import java.util.UUID

/**
 * Resolves the device identifiers the "deviceUIDs" feature names.
 */
object DeviceUidResolver {
    private val WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    /**
     * telephony: IMEI, else MEID; widevine: the DRM device id in hex; android: the app-scoped
     * Android id; installation: this install's id. Null when unavailable.
     */
    @JvmStatic
    fun resolve(context: Context, name: String): String? = runCatching {
        when (name) {
            "telephony" -> DeviceIdProvider.imei(context) ?: DeviceIdProvider.meid(context)
            "widevine" -> MediaDrm(WIDEVINE).let { drm ->
                try {
                    drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID).joinToString("") { "%02x".format(it) }
                } finally {
                    drm.close()
                }
            }
            "android" -> Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            "installation" -> installationId(context)
            else -> null
        }
    }.getOrNull()

    /** Stores value under key, hashed when the identifier asks for it; a null value is left out. */
    @JvmStatic
    fun store(key: String, value: String?, identifier: JSONObject, target: JSONObject?) {
        if (value == null || target == null) return
        target.put(key, if (identifier.optBoolean("hash", false)) SdkStateCheck.hash(value) else value)
    }

    private var pendingInstallationId: String? = null

    /**
     * This install's id from the SDK's preferences; on the first run a new one, kept only once
     * the fingerprint is collected (keepInstallationId), so that isFirstRun still sees none.
     */
    @JvmStatic
    @Synchronized
    fun installationId(context: Context): String =
        prefs(context).getString("installation_guid", null)
            ?: pendingInstallationId ?: UUID.randomUUID().toString().also { pendingInstallationId = it }

    @JvmStatic
    @Synchronized
    fun keepInstallationId(context: Context) {
        val id = pendingInstallationId ?: return
        prefs(context).edit().putString("installation_guid", id).apply()
        pendingInstallationId = null
    }

    private fun prefs(context: Context) = context.getSharedPreferences("forter_sdk_prefs", Context.MODE_PRIVATE)
}
