package app.events2

import android.content.Context
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager

/**
 * Looks up system services by name; null when the service is missing, of another type, or the
 * lookup throws.
 */
object ClipboardManagerProvider {
    @JvmStatic
    operator fun <T> get(context: Context, name: String, type: Class<T>): T? =
        runCatching { context.getSystemService(name) }.getOrNull()?.takeIf { type.isInstance(it) }?.let { type.cast(it) }

    @JvmStatic
    fun <T> getSystemService(context: Context, name: String, type: Class<T>): T? = get(context, name, type)

    @JvmStatic
    fun getWifiManager(context: Context): WifiManager? =
        get(context.applicationContext, Context.WIFI_SERVICE, WifiManager::class.java)

    @JvmStatic
    fun getNsdManager(context: Context): NsdManager? = get(context, Context.NSD_SERVICE, NsdManager::class.java)
}
