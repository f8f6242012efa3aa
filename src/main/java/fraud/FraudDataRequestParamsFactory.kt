package fraud

import android.content.Context
import android.os.Build
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the params of a fraud detection data request from the device and the known identifiers.
 */
internal class FraudDataRequestParamsFactory(private val context: Context) {

    fun buildParams(data: FraudData?): Map<String, Any> {
        val metrics = context.resources.displayMetrics
        return mapOf(
            "muid" to (data?.muid ?: ""),
            "sid" to (data?.sid ?: ""),
            "package" to context.packageName,
            "os_version" to Build.VERSION.SDK_INT,
            "locale" to Locale.getDefault().toString(),
            "timezone" to TimeZone.getDefault().id,
            "screen" to "${metrics.widthPixels}x${metrics.heightPixels}@${metrics.densityDpi}"
        )
    }
}
