/*
 * Reports unmetered network changes to callback: true when a network with the NOT_METERED
 * capability appears, false when one is lost, and logs each change. start registers the request
 * with ConnectivityManager and stop removes it.
 */
package session.replay

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal class UnmeteredNetworkListener(
    context: Context,
    private val logger: ForwardingLogger,
) : ConnectivityManager.NetworkCallback() {
    /**
     * Null when the service is unavailable; start and stop then do nothing.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    /** Told true when an unmetered network becomes available, false when it is lost. */
    var callback: ((Boolean) -> Unit)? = null

    fun start() {
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED).build()
        connectivityManager?.registerNetworkCallback(request, this)
    }

    fun stop() {
        // Unregistering a callback that was never registered or was already removed throws
        // IllegalArgumentException, which is ignored so stop can be called at any time.
        try {
            connectivityManager?.unregisterNetworkCallback(this)
        } catch (e: IllegalArgumentException) {
            // Not registered.
        }
    }

    override fun onAvailable(network: Network) {
        logger.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
        callback?.invoke(true)
    }

    override fun onLost(network: Network) {
        logger.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
        callback?.invoke(false)
    }
}
