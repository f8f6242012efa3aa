package app.events2

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.state.Log2

class NsdInfoCallback(private val listener: mn.t_2<NsdServiceInfo>) : NsdManager.ServiceInfoCallback {

    override fun onServiceUpdated(serviceInfo: NsdServiceInfo) {
        // Every update is forwarded, but loss and unregistration are not, so listener never learns
        // a service went away.
        listener.h(serviceInfo)
    }

    override fun onServiceLost() {

    }

    override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) {
        Log2.log("NSDListener", "onServiceInfoCallbackRegistrationFailed: $errorCode")
    }

    override fun onServiceInfoCallbackUnregistered() {

    }
}
