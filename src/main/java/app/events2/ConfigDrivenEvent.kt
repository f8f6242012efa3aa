package app.events2

/**
 * An event whose content comes from its remote configuration items.
 */
interface ConfigDrivenEvent {
    val usesRemoteConfig: Boolean
}
