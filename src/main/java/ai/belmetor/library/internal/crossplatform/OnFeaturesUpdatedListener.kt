package ai.belmetor.library.internal.crossplatform

/**
 * Told that the SDK's features were updated.
 */
fun interface OnFeaturesUpdatedListener {
    fun invoke()
}
