package app.events2

import android.net.nsd.NsdServiceInfo

/**
 * Reports a discovered network service through the shared SdkClient instance.
 */
internal suspend fun reportServiceFound(serviceInfo: NsdServiceInfo) {
    SdkClient.instance.trySendEvent(ServiceFoundEvent(serviceInfo))
}
