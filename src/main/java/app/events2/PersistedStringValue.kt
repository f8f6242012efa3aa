package app.events2

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK session, kept for the process. Each update hands the session's token to the listeners.
 */
class PersistedStringValue private constructor() {
    val store: MutableList<EventListener2> = CopyOnWriteArrayList()

    @Volatile
    var session: SessionToken = SessionToken()

    fun update(token: SessionToken): SessionToken {
        val key = token.buildKey()
        store.forEach { it.onTokenChanged(key) }
        return token
    }

    companion object {
        private val instance = PersistedStringValue()

        @JvmStatic
        fun getInstance(): PersistedStringValue = instance
    }
}
