/*
 * Forwards a discovered network service to the sink only while the owner's listener set is smaller
 * than port and the service's host is not yet in that set.
 */
package app.events2

import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

internal class NsdServiceResolver(
    private val owner: MulticastManager,
    private val serviceInfo: NsdServiceInfo,
    private val sink: SendChannel<NsdServiceInfo>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.listeners.size < owner.port && owner.listeners.add(serviceInfo.host)) {
            // trySend does not suspend; if the channel is full or closed, the service is dropped
            // even though its host has already been added to the set.
            sink.trySend(serviceInfo)
        }
    }
}
