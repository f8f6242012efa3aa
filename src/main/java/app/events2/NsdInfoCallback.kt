/*
 * Passes each updated NsdServiceInfo to a channel without suspending, and discards trySend's
 * result, so an item the channel cannot take is dropped. Registration failures are logged, and
 * lost or unregistered services are ignored.
 */
package app.events2

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.state.Log2
import kotlinx.coroutines.channels.SendChannel

class NsdInfoCallback(private val listener: SendChannel<NsdServiceInfo>) : NsdManager.ServiceInfoCallback {

    override fun onServiceUpdated(serviceInfo: NsdServiceInfo) {
        listener.trySend(serviceInfo)
    }

    override fun onServiceLost() {

    }

    override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) {
        Log2.log("NSDListener", "onServiceInfoCallbackRegistrationFailed: $errorCode")
    }

    override fun onServiceInfoCallbackUnregistered() {

    }
}
