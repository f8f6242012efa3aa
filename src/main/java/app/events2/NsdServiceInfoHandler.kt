/*
 * For each service it is handed, launches an NsdServiceResolver on the main scope with the owner's
 * manager and channel.
 */
package app.events2

import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.launch

class NsdServiceInfoHandler(private val owner: NsdDiscoveryListener) : (NsdServiceInfo) -> Unit {

    override fun invoke(serviceInfo: NsdServiceInfo) {
        CoroutineScopes.mainScope.launch(block = NsdServiceResolver(owner.manager, serviceInfo, owner.channel))
    }
}
