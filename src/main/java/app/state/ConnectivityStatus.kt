/*
 * Pairs a connectivity availability state with its network, which may be null.
 */
package app.state

import android.net.Network

internal data class ConnectivityStatus(val availability: ConnectivityAvailability, val network: Network?)
