/*
 * Event listing media codecs as a JSON array under "mediaCodecs", with one object per codec; an
 * empty list gives an empty array. Cache and persistence checks go to CacheValidator and
 * EventFilter.
 */
package app.events2

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

internal class MediaCodecsEvent(
    private val codecs: List<CodecInfo>,
) : BaseEvent(EventType.MEDIA_CODECS),
    Dispatchable {

    override fun isRequired(): Boolean {
        return CacheValidator.isSuppressed(this)
    }

    override suspend fun addFields(context: Context) {
        val mediaCodecs = JSONArray()
        codecs.forEach { codec ->
            val json = JSONObject()
            json.putSafely("name", codec.name)
            json.putSafely("isEncoder", codec.isEncoder)
            // The three nullable flags are added only when they are known, so these keys may be
            // absent for a given codec.
            codec.isVendor?.let { json.putSafely("isVendor", it) }
            codec.isHardwareAccelerated?.let { json.putSafely("isHardwareAccelerated", it) }
            codec.isSoftwareOnly?.let { json.putSafely("isSoftwareOnly", it) }
            mediaCodecs.put(json)
        }

        properties.put("mediaCodecs", mediaCodecs)
    }

    override fun isPersistable(): Boolean {
        return EventFilter.isPersistable(this)
    }

}
