package app.events2

import app.state.ChannelConfig

class InstanceProvider {

    /**
     * The channel is created on the first call; later calls return that same instance.
     */
    fun getInstance(): EventChannel = synchronized(this) {
        if (EventChannel.instance == null) {
            EventChannel.instance = EventChannel(
                ChannelConfig()
            )
        }
        EventChannel.instance!!
    }

}
