package app.events2

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.state.Log2

/**
 * Below API 34: hands a resolved service to the listener's handler.
 */
class NsdResolveListener(private val owner: NsdDiscoveryListener) : NsdManager.ResolveListener {
    override fun onServiceResolved(serviceInfo: NsdServiceInfo) = NsdServiceInfoHandler(owner)(serviceInfo)

    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        Log2.log("NSDListener", "onResolveFailed: $errorCode")
    }
}
