/*
 * Passes each ConnectivityStatus's network to the wrapped collector; any other value type throws
 * ClassCastException at the cast.
 */
package app.events2

import android.net.Network
import app.state.ConnectivityStatus
import kotlinx.coroutines.flow.FlowCollector

class NetworkStateMapper(private val upstream: FlowCollector<Network?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        upstream.emit((value as ConnectivityStatus).network)
    }
}
