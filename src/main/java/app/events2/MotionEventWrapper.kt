/*
 * Turns a wrapped MotionEvent into a JSON gesture record, filtered by an IntArrayBundle. ids
 * limits gesture kinds, starts limits input sources, ends limits pointer tool types, types limits
 * classifications, and names picks the input-device fields to include. For the first three, a null
 * array means no limit, while a null types array leaves classification out.
 */
package app.events2

import android.os.Build
import android.view.MotionEvent
import org.json.JSONArray
import org.json.JSONObject

sealed class MotionEventWrapper(val event: MotionEvent?) {

    // Returns null when the event is filtered out by the config or serialization fails
    fun toJson(config: IntArrayBundle): JSONObject? = runCatching {
        val event = event ?: return@runCatching null
        // Each sealed subclass gets a fixed code from 0 to 4, which is written as gestureType and
        // checked against config.ids.
        val gestureType = when (this) {
            is TapEvent -> 0
            is DoubleTapEvent -> 1
            is LongPressEvent -> 2
            is ScrollEvent -> 3
            is FlingEvent -> 4
        }

        if (config.ids?.contains(gestureType) == false) return@runCatching null
        val source = event.source
        if (config.starts?.contains(source) == false) return@runCatching null
        val array = JSONArray()
        for (i in 0 until event.pointerCount) {
            val toolType = event.getToolType(i)

            // An unlisted tool type drops only that pointer; if every pointer is dropped, the
            // whole event is rejected below.
            if (config.ends?.contains(toolType) == false) continue
            val obj = JSONObject().apply {
                put("id", event.getPointerId(i))
                put("toolType", toolType)
                put("pressure", event.getPressure(i))
                put("size", event.getSize(i))
            }
            array.put(obj)
        }
        if (array.length() == 0) return@runCatching null
        val deviceObj = deviceJson(event, config.names)
        JSONObject().apply {
            put("gestureType", gestureType)
            put("source", source)
            if (deviceObj != null) put("device", deviceObj)
            // eventTime minus downTime, in milliseconds: a down at 1000 and this event at 1150
            // give 150.
            put("latency", event.eventTime - event.downTime)
            put("pointerDetails", array)
            if (Build.VERSION.SDK_INT >= 29) {
                val classification = event.classification
                // MotionEvent.classification exists only from API 29, so older devices never get
                // this key.
                if (config.types?.contains(classification) == true) put("classification", classification)
            }
        }
    }.getOrNull()

    private fun deviceJson(event: MotionEvent, keys: Array<String>?): JSONObject? {
        if (keys == null) return null
        val result = JSONObject()
        // Without a device the object is still returned empty, so "device" appears whenever names
        // is non-null; unknown keys are skipped.
        val device = event.device ?: return result
        for (key in keys) {
            when (key) {
                "vendorId" -> result.put(key, device.vendorId)
                "productId" -> result.put(key, device.productId)
                "isVirtual" -> result.put(key, device.isVirtual)
                "name" -> result.put(key, device.name)
            }
        }
        return result
    }
}
