/*
 * Tracks validated internet connectivity as a singleton. register attaches it as a system network
 * callback, and each callback overwrites the state flow with the latest availability and network.
 * The waiting functions poll that flow once per second, so register must succeed first or the
 * state stays UNKNOWN.
 */
package app.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

internal object NetworkMonitor : ConnectivityManager.NetworkCallback(), ConnectivityObserver {
	private var connectivityManager: ConnectivityManager? = null
	private val statusFlow = MutableStateFlow(ConnectivityStatus(ConnectivityAvailability.UNKNOWN, null))


	@JvmStatic
	fun register(context: Context): Boolean {
		try {
			connectivityManager = context.getSystemService("connectivity") as ConnectivityManager

			val builder = NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
			// Requiring VALIDATED limits callbacks to networks the system has confirmed can reach
			// the internet.
			builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

			val request = builder.build()
			connectivityManager?.registerNetworkCallback(request, this)

			return true
		} catch (x: Throwable) {
			return false
		}
	}

	/**
	 * The deadline is checked only between one-second sleeps, so the wait can overrun. For
	 * example, a timeout of 0 still sleeps a second before returning false.
	 */
	suspend fun awaitAvailable(timeoutMillis: Long): Boolean {
		val endTime = System.currentTimeMillis() + timeoutMillis

		while (statusFlow.value.availability != ConnectivityAvailability.AVAILABLE) {
			if (System.currentTimeMillis() > endTime) return false
			delay(1000L)
		}
		return true
	}

	suspend fun waitForAvailability(): Boolean {
		// Has no timeout: it suspends until a callback reports AVAILABLE or the coroutine is
		// cancelled.
		while (statusFlow.value.availability != ConnectivityAvailability.AVAILABLE) delay(
			1000L
		)
		return true
	}

	// ConnectivityObserver
	override val state2 get() = statusFlow

	// NetworkCallback

	override fun onAvailable(network: Network) {
		statusFlow.value = ConnectivityStatus(ConnectivityAvailability.AVAILABLE, network)
	}

	override fun onLost(network: Network) {
		// Losing any matching network sets LOST, even if another matching network remains up.
		statusFlow.value = ConnectivityStatus(ConnectivityAvailability.LOST, network)
	}

	override fun onUnavailable() {
		statusFlow.value = ConnectivityStatus(ConnectivityAvailability.UNAVAILABLE, null)
	}
}
