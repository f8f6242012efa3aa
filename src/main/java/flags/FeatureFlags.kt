package flags

/**
 * Switches read by the soft assertions; both are off unless set.
 */
object FeatureFlags {
    @JvmStatic
    var assertionsEnabled: Boolean = false

    @JvmStatic
    var newArchitectureEnabled: Boolean = false
}
