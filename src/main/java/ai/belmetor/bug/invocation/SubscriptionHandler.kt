package ai.belmetor.bug.invocation

/**
 * Something that subscribes itself to the SDK's events.
 */
internal interface SubscriptionHandler {
    fun subscribe()
}
