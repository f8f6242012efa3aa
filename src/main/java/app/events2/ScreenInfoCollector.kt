/*
 * Adds the screen density in dpi and the default display's refresh rate, each only when the filter
 * enables its field.
 */
package app.events2

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ScreenInfoCollector(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("screenDensity")) {
            json.put("screenDensity", context.resources.displayMetrics.densityDpi)
        }
        if (owner.filterConfig.value.isEnabled("screenRefreshRate")) {
            // The rate is in frames per second, for example 60.0 or 120.0, widened from float to
            // double.
            val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
            json.put("screenRefreshRate", display.refreshRate.toDouble())
        }
    }
}
