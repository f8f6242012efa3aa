package app.events2

import kotlinx.coroutines.runBlocking

/**
 * Publishes the configuration the SDK runs with on EventFlowHolder.events, where the pipelines
 * wait for it; configurations() holds the last one published.
 */
class ConfigRegistry {
    /** Waits, when the pipelines have not yet taken the previous configuration, so that none is lost. */
    fun set(configuration: RemoteConfig) {
        if (!EventFlowHolder.events.tryEmit(configuration)) runBlocking { EventFlowHolder.events.emit(configuration) }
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
