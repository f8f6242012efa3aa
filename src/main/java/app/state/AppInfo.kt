package app.state

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray

/**
 * The host app's and the SDK's version facts, local time and a few shared checks.
 */
class AppInfo private constructor() {

  /** The host app's versionName, or null when the package manager cannot tell. */
  fun appVersion(context: Context): String? =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()

  /** The current local date and time in the user's default format. */
  fun formatLocalTime(): String = DateFormat.getDateTimeInstance().format(Date())

  fun getTimeZoneName(): String = TimeZone.getDefault().id

  companion object {
    private const val SDK_VERSION = "3.0.4"

    @JvmField
    val instance = AppInfo()

    @JvmStatic
    fun sdkVersion(): String = SDK_VERSION

    /**
     * The advertising id, from Google Play services' ads-identifier client; null when the client
     * can't give one. The client may block, so this is called off the main thread only.
     */
    @JvmStatic
    fun getGid(context: Context): String? =
      runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context).id }.getOrNull()

    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()

    @JvmStatic
    fun isEmptyArray(array: JSONArray?): Boolean = array.isNullOrEmpty()

    /**
     * Logs [text] in pieces of at most [chunkSize] characters, since logcat cuts long lines.
     */
    @JvmStatic
    fun logChunked(text: String?, chunkSize: Int) {
      text?.chunked(chunkSize)?.forEach { Log2.debug("ForterSDK", it) }
    }
  }
}

fun JSONArray?.isNullOrEmpty(): Boolean = this == null || length() == 0
