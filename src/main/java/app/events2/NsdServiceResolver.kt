package app.events2

import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.channels.ProducerScope

internal class NsdServiceResolver(
    private val owner: MulticastManager,
    private val serviceInfo: NsdServiceInfo,
    private val sink: ProducerScope<NsdServiceInfo>,
) {
    suspend fun resolve() {
        // owner.port acts here as a cap on stored hosts; add returns false for a known host, so
        // each host is sent once.
        if (owner.listeners.size < owner.port && owner.listeners.add(serviceInfo.host)) {
            sink.trySend(serviceInfo)
        }
    }
}
