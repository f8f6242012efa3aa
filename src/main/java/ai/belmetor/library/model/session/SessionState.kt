package ai.belmetor.library.model.session

/**
 * Where a session is: just started or just finished.
 */
enum class SessionState {
    START,
    FINISH,
}
