package app.events2

import android.content.Context
import kotlinx.coroutines.coroutineScope

/**
 * The device fingerprint: every collector writes its keys into properties, each gated by the
 * fields filterConfig switches on.
 */
class DeviceInfoEvent : BaseEvent(EventType.DEVICE_INFO) {
    override suspend fun addFields(context: Context) {
        coroutineScope { DataCollectionRunner(context, this@DeviceInfoEvent).collect(this) }
        DeviceUidResolver.keepInstallationId(context)
    }
}
