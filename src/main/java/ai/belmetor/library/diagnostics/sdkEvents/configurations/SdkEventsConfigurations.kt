package ai.belmetor.library.diagnostics.sdkEvents.configurations

/**
 * Whether SDK events are counted and sent.
 */
class SdkEventsConfigurations {
    @Volatile
    var isEnabled: Boolean = true
}
