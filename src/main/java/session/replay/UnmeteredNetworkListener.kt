package session.replay

import android.net.ConnectivityManager
import android.net.Network

internal class UnmeteredNetworkListener(
    val composableRecognizer: ComposableRecognizer
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // Does nothing while set is null.
        val parentInputStream = composableRecognizer.set ?: return
        parentInputStream.client.logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
        // Availability turns throttling off and flushes at once; onLost only turns it back on,
        // without flushing.
        parentInputStream.client.bandwidthThrottler.enabled = false
        parentInputStream.client.flush()
    }

    override fun onLost(network: Network) {
        val parentInputStream = composableRecognizer.set ?: return
        parentInputStream.client.logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
        parentInputStream.client.bandwidthThrottler.enabled = true
    }
}
