package ai.belmetor.library.networkinterception.dispatch

import ai.belmetor.library.networkinterception.model.NetworkLogModel
import java.util.Collections
import java.util.HashSet

/**
 * [NetworkLogDispatcher] backed by a synchronized set of
 * [NetworkLogReceiver]s. Mutations (add/remove) are safe from any thread
 * via the same monitor lock used by [onNetworkLogCreated].
 *
 * Each receiver call is wrapped in [runCatching] so one misbehaving subscriber
 * never silences the others.
 */
internal class NetworkLogBroadcaster :
    NetworkLogDispatcher,
    NetworkLogReceiverRegistry {
    /**
     * Duplicate adds are no-ops through HashSet equality, so a receiver's equals and hashCode
     * decide what counts as the same instance.
     */
    private val receivers = Collections.synchronizedSet(HashSet<NetworkLogReceiver>())

    /**
     * Iterating a synchronized set requires holding its monitor. Add and remove wait until
     * dispatch finishes, and a receiver's exception is dropped without being logged.
     */
    override fun onNetworkLogCreated(
        reference: Any,
        model: NetworkLogModel
    ) = synchronized(receivers) { receivers.forEach { runCatching { it.onNetworkLogCreated(reference, model) } } }

    override fun onNetworkRequestStarted(reference: Any) =
        synchronized(receivers) { receivers.forEach { runCatching { it.onNetworkRequestStarted(reference) } } }

    override fun addReceiver(receiver: NetworkLogReceiver) {
        receivers.add(receiver)
    }

    override fun removeReceiver(receiver: NetworkLogReceiver) {
        receivers.remove(receiver)
    }
}
