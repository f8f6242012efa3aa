package app.events2

import android.content.Context
import android.media.MediaDrm
import org.json.JSONArray

object DrmEngineReader {
    /** The crypto schemes the device's DRM supports, as UUID strings. */
    @JvmStatic
    fun availableEngines(context: Context): JSONArray =
        JSONArray(runCatching { MediaDrm.getSupportedCryptoSchemes().map { it.toString() } }.getOrDefault(emptyList()))
}
