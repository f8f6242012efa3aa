package ai.belmetor.library.networkv2.request

/**
 * Backend URLs built on [Constants.BASE_URL]; `:session_id` is filled in by the caller.
 */
object Endpoints {
    val SESSION_LOGS: String get() = "${Constants.BASE_URL}/sessions/:session_id/replay/logs"
    val SESSION_SCREENSHOTS: String get() = "${Constants.BASE_URL}/sessions/:session_id/replay/screenshots"
}
