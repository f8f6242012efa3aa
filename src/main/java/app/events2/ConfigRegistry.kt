package app.events2

/**
 * Publishes the configuration the SDK runs with on EventFlowHolder.events, where the pipelines
 * wait for it; configurations() holds the last one published.
 */
class ConfigRegistry {
    fun set(configuration: RemoteConfig) {
        EventFlowHolder.events.tryEmit(configuration)
    }

    fun configurations(): List<RemoteConfig> = EventFlowHolder.events.replayCache

    companion object {
        @JvmField
        val instance = ConfigRegistry()
    }
}

object RuntimeConfiguration {
    @JvmField
    val holder: ConfigRegistry = ConfigRegistry.instance
}
