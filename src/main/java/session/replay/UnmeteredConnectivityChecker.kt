/*
 * Answers whether the active network has the not-metered capability, and counts any failure to
 * read the network state as metered after logging a warning.
 */
package session.replay

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Tells whether the active network is unmetered.
 */
internal class UnmeteredConnectivityChecker(
    context: Context,
    private val logger: ForwardingLogger,
) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    fun isUnmetered(): Boolean =
        try {
            val manager = connectivityManager
            val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
            // A missing connectivity service, or no capabilities for the active network, falls
            // through the nullable calls to false.
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ?: false
        } catch (e: Exception) {
            logger.warn("Could not read the network state: ${e.message}")
            false
        }
}
