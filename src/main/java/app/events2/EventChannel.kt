package app.events2

import app.state.ChannelConfig

/**
 * The SDK's notice channel: what happens to each event (in process, suppressed, dispatched,
 * dropped, failed) is posted here for whoever subscribes.
 */
class EventChannel(val config: ChannelConfig) {
    val eventListenable = Listenable<BaseComponent>()

    /** Failures that end the event session. */
    val listeners = Listenable<EventFailed>()

    companion object {
        @JvmField
        var instance: EventChannel? = null

        private val provider = InstanceProvider()

        @JvmStatic
        fun getInstance(): EventChannel = provider.getInstance()
    }
}
