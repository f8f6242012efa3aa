package app.events2

import android.net.nsd.NsdServiceInfo

/**
 * Reports a discovered network service through the shared SdkClient.INSTANCE.
 */
internal suspend fun reportServiceFound(serviceInfo: NsdServiceInfo) {
    SdkClient.INSTANCE.trySendEvent(ServiceFoundEvent(serviceInfo))
}
