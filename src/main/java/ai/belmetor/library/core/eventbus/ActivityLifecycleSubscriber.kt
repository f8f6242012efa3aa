package ai.belmetor.library.core.eventbus

/**
 * Follows the lifecycle of the current activity between subscribe and unsubscribe.
 */
interface ActivityLifecycleSubscriber {
    fun subscribe()

    fun unsubscribe()
}
