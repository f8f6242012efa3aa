package session.replay

/**
 * Message when session is not being recorded due to missing deviceId
 */
internal object SessionNotRecordedMessage : () -> String {
    /**
     * Fixed text returned through the () -> String function type.
     */
    override fun invoke(): String = "Session is not being recorded because deviceId is not set."
}
