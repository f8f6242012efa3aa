/*
 * Network-service-discovery listener that acts only when a service is found and leaves every other
 * discovery callback empty. A found service is resolved on one of two paths. On API 34 and above,
 * a callbackFlow built from the NSD manager delivers results, and each one is handled on the
 * shared I/O scope. On older versions, the legacy resolveService call is used, with a resolve
 * listener bound to this object.
 */
package app.events2

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NsdDiscoveryListener(
    val manager: MulticastManager,
    val channel: SendChannel<NsdServiceInfo>
) : NsdManager.DiscoveryListener {

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
    }

    override fun onDiscoveryStopped(serviceType: String) {
    }

    override fun onDiscoveryStarted(serviceType: String) {
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        val existing = manager.serviceName
        val foundName = serviceInfo.serviceName
        // The early return stops the legacy resolveService call from also running on API 34 and
        // above.
        if (Build.VERSION.SDK_INT >= 34) {
            val nsdManager: NsdManager = manager.nsdManager
            callbackFlow(
                ServiceInfoProducer(
                    nsdManager,
                    serviceInfo,
                    null
                )
            ).onEach(ResolvedServiceHandler(this, null)).launchIn(CoroutineScopes.ioScope)
            return
        }
        manager.nsdManager.resolveService(serviceInfo, NsdResolveListener(this))
    }
}
