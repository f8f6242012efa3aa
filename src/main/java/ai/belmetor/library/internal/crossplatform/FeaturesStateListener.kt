package ai.belmetor.library.internal.crossplatform

/**
 * Receives a fresh snapshot of the core features each time they change.
 */
fun interface FeaturesStateListener {
    fun invoke(state: CoreFeaturesState)
}
