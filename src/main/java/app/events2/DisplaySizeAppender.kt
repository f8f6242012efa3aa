/*
 * Writes the screen's physical diagonal in inches to the target JSON under displaySize when the
 * event's filter config enables that field.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import kotlin.math.pow
import kotlin.math.sqrt
import org.json.JSONObject

class DisplaySizeAppender(private val sdk: DeviceInfoEvent, private val target: JSONObject,
    private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (sdk.filterConfig.value.isEnabled("displaySize")) {
            // Each side in inches is pixels over dpi, and the diagonal is rounded to two decimals:
            // 1080 by 2340 pixels at 400 dpi give 2.7 and 5.85 inches, a diagonal of 6.44. Missing
            // metrics yield the string FAILURE.
            val displaySize =
                DeviceInfoUtils.displayMetrics(context)?.let { displayMetrics ->
                    val widthInches = displayMetrics.widthPixels / displayMetrics.xdpi.toDouble()
                    val heightInches = displayMetrics.heightPixels / displayMetrics.ydpi.toDouble()

                    // Calculate the diagonal size in inches
                    val sizeInches = sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))

                    // Round the diagonal size to 2 decimal places
                    Math.round(sizeInches * 100) / 100.0
                }?.toString() ?: "FAILURE"
            target.put("displaySize", displaySize)
        }
    }
}
