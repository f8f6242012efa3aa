package ai.belmetor.library.networkinterception.dispatch

/**
 * Mutable add/remove surface over a set of [NetworkLogReceiver]s. Pair with
 * [NetworkLogDispatcher] when you need both to fan out events and let internal
 * collaborators register/unregister listeners — see [NetworkLogBroadcaster]
 * for the canonical impl.
 */
interface NetworkLogReceiverRegistry {
    /** Adds [receiver] to the set. Idempotent – adding the same instance twice is a no-op. */
    fun addReceiver(receiver: NetworkLogReceiver)

    /** Alias for [addReceiver]. */
    operator fun plusAssign(receiver: NetworkLogReceiver) = addReceiver(receiver)

    /** Removes [receiver] from the set. No-op if absent. */
    fun removeReceiver(receiver: NetworkLogReceiver)

    /** Alias for [removeReceiver]. */
    operator fun minusAssign(receiver: NetworkLogReceiver) = removeReceiver(receiver)
}
