package ai.belmetor.library.core.eventbus.eventpublisher

/**
 * Ends a subscription.
 */
fun interface IBGDisposable {
    fun dispose()
}
