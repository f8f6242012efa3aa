/*
 * Event that copies every top-level key of the network JSON from NetworkHelper into its
 * properties. If a key is already present, its value is overwritten.
 */
package app.events2

import android.content.Context

internal class NetworkConfigEvent :
    BaseEvent(EventType.NETWORK_CONF),
    Dispatchable {

    override fun isRequired(): Boolean {
        return CacheValidator.isSuppressed(this)
    }

    override suspend fun addFields(context: Context) {
        val network = NetworkHelper.getConfiguredNetwork(context)

        network.keys().forEach {
            properties.put(it, network[it])
        }
    }

    override fun isPersistable(): Boolean {
        return EventFilter.isPersistable(this)
    }
}
