package ai.belmetor.library.model.v3Session

/**
 * How a new session stands to the ones before it: a lead session, a session stitched onto the
 * previous one, or a session that started in the background.
 */
enum class SessionEventResult {
    SESSION_LEAD,
    SESSION_STITCHED,
    BACKGROUND_SESSION,
}
