package ai.belmetor.apm.networkinterception.v2

/**
 * Joins APM's network-log receiver to the core's interception while the feature is enabled.
 */
internal interface NetworkInterceptionManager {
    /** Registers the receiver when enabled and unregisters it otherwise. */
    fun applyConfiguration()

    /** Registers the receiver when enabled; leaves it otherwise. */
    fun registerIfEnabled()
}
