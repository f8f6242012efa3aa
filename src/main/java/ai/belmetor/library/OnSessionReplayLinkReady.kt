package ai.belmetor.library

/**
 * Receives the link of the running session replay, or null when there is none.
 */
fun interface OnSessionReplayLinkReady {
    fun onSessionReplayLinkReady(link: String?)
}
