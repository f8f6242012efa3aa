/*
 * Adds the display size to a device-info JSON object when the "displayResolution" filter flag is
 * enabled. It runs as a suspend function that takes a scope and writes into a JSON object owned by
 * the caller.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import org.json.JSONObject

class DisplayResolutionCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject, private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val displayResolutionFlag = provider.filterConfig.value.isEnabled("displayResolution")
        if(displayResolutionFlag) {
            // null when the window manager is missing or reading the metrics fails
            val metrics: DisplayMetrics? = try {
                val displayMetrics = DisplayMetrics()
                val manager = ClipboardManagerProvider.get(context, Context.WINDOW_SERVICE, WindowManager::class.java)
                if (manager != null) {
                    manager.defaultDisplay.getMetrics(displayMetrics)
                    displayMetrics
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
            // Writes "width,height" in pixels, for example "1080,2400". A missing manager or any
            // exception gives "FAILURE", while a disabled flag leaves the key out entirely.
            json.put(
                "displayResolution",
                if (metrics != null) "${metrics.widthPixels},${metrics.heightPixels}" else "FAILURE"
            )
        }
    }
}
