package ai.belmetor.library.internal.crossplatform

/**
 * Holds the listener told about feature updates; null means none.
 */
interface FeaturesUpdateProvider {
    fun getListener(): OnFeaturesUpdatedListener?

    fun setListener(newListener: OnFeaturesUpdatedListener?)
}
