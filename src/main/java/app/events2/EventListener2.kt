package app.events2

/**
 * Receives the SDK token each time the session changes.
 */
fun interface EventListener2 {
    fun onTokenChanged(token: String)
}
