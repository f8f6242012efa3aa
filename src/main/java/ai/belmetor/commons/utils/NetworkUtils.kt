/*
 * Checks whether the active network can reach the internet.
 */
package ai.belmetor.commons.utils

import ai.belmetor.library.Belmetor
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    /**
     * Whether the active network reaches the internet; false without an application context.
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = Belmetor.getApplicationContext()
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // This is null when there is no active network, which counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // Checks only the declared capability, not that the connection was validated.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
