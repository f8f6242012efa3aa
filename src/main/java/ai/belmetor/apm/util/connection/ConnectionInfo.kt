package ai.belmetor.apm.util.connection

import ai.belmetor.apm.di.ServiceLocator
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/**
 * The radio and carrier recorded with a network log, read when the log is made.
 */
object ConnectionInfo {

    /** "WiFi", "Cellular", "no_connection", or null without a context. */
    @JvmStatic
    fun getRadio(): String? = runCatching {
        val context = ServiceLocator.getApplicationContext() ?: return null
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        when {
            capabilities == null -> "no_connection"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
            else -> "no_connection"
        }
    }.getOrNull()

    /** The network operator's name, or null when unknown. */
    @JvmStatic
    fun getCarrier(): String? = runCatching {
        val context = ServiceLocator.getApplicationContext() ?: return null
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperatorName
            ?.takeIf { it.isNotEmpty() }
    }.getOrNull()
}
