/*
 * Records a service found by network service discovery: its name and type, plus its host address
 * and port when they are known.
 */
package app.events2

import android.content.Context
import android.net.nsd.NsdServiceInfo

/**
 * A network service found on the local network.
 */
class ServiceFoundEvent(private val serviceInfo: NsdServiceInfo) : BaseEvent(EventType.SERVICE_FOUND) {
    override suspend fun addFields(context: Context) {
        properties.put("name", serviceInfo.serviceName)
        properties.put("type", serviceInfo.serviceType)
        serviceInfo.host?.let { properties.put("host", it.hostAddress) }
        // A port of 0, as an unresolved service has, is left out.
        if (serviceInfo.port > 0) properties.put("port", serviceInfo.port)
    }
}
