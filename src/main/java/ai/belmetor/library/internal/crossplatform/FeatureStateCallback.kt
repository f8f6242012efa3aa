package ai.belmetor.library.internal.crossplatform

/**
 * Receives whether a cross-platform feature is enabled.
 */
fun interface FeatureStateCallback {
    fun invoke(isEnabled: Boolean)
}
