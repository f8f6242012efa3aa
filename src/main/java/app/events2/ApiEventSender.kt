package app.events2

/**
 * Sends one event the way the SDK client routes it by type.
 */
class ApiEventSender(val client: SdkApiClient) {
    fun send(event: BaseEvent): Boolean = SdkClient.INSTANCE.sendEvent(event)
}
