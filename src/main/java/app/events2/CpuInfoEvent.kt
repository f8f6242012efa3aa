package app.events2

import android.content.Context

class CpuInfoEvent : BaseEvent(EventType.CPU_INFO), Batchable {

    /**
     * Always true, so usesRemoteConfig always returns true.
     */
    val enabled: Boolean = true

    override val tag: String
        get() = "cpuInfo"

    override fun usesRemoteConfig(): Boolean {
        return enabled
    }

    override fun isSendable(): Boolean {
        return EventFilter.isAllowed(this)
    }

    override fun isRequired(): Boolean {
        return CacheValidator.isSuppressed(this)
    }

    /**
     * Sent only when override keys exist; the same keys select the CPU fields.
     */
    override fun shouldSend(): Boolean {
        return keysOverride.value.isNotEmpty()
    }

    override suspend fun addFields(appContext: Context) {
        properties.put(
            "cpuInfo",
            DeviceInfoUtils.getCpuInfo(keysOverride.value)
        )
    }

}
