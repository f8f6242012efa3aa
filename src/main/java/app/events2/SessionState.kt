package app.events2

/**
 * Whether the event API session runs: UNKNOWN until the first remote configuration is seen.
 */
enum class SessionState {
    UNKNOWN,
    ACTIVE,
    INACTIVE
}
