package ai.belmetor.apm.fragment

/**
 * Switches the capture of fragment spans.
 */
interface FragmentCapturing {
    fun startCapturing()

    fun stopCapturing()

    /** Stops capturing and drops the spans. */
    fun onFeatureDisabled()

    fun onNewSession(sessionId: String)
}
