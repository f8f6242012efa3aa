package ai.belmetor.library.sessionreplay.monitoring

/**
 * The session and availability changes the monitoring follows.
 */
internal interface MonitoringListener {
    fun onSessionStarted(sessionId: String)

    fun onSessionEnded()

    fun setAvailability(isAvailable: Boolean)

    fun cleanse()

    fun onSrDisabled()
}
