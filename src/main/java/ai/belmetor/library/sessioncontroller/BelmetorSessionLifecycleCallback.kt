package ai.belmetor.library.sessioncontroller

/**
 * Told on the main thread when a session starts and when it stops.
 */
interface BelmetorSessionLifecycleCallback {
    fun onSessionStart()

    fun onSessionStop()
}
