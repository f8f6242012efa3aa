/*
 * Bridges NsdManager's service-info callback into a producer flow: a callback bound to the
 * producer is registered, then the coroutine suspends until the channel closes.
 */
package app.events2

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlin.coroutines.Continuation

/**
 * Sends every update of serviceInfo the system reports (API 34), until the flow is closed.
 */
class ServiceInfoProducer(
    private val nsdManager: NsdManager,
    private val serviceInfo: NsdServiceInfo,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (ProducerScope<NsdServiceInfo>) -> Unit {
    override suspend fun invoke(producer: ProducerScope<NsdServiceInfo>) {
        val callback = NsdInfoCallback(producer)
        // Runnable::run runs each callback inline on the thread that delivers it, with no hop to
        // another executor.
        nsdManager.registerServiceInfoCallback(serviceInfo, Runnable::run, callback)
        // Suspends until the flow is closed or cancelled; only then does the
        // ServiceInfoCallbackRemover run, so registration lasts as long as collection.
        producer.awaitClose(ServiceInfoCallbackRemover(nsdManager, callback))
    }
}
