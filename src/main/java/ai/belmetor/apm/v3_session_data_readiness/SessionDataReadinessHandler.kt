package ai.belmetor.apm.v3_session_data_readiness

/**
 * Told which sessions are about to be collected, and may mark some of them not ready.
 */
interface SessionDataReadinessHandler {
    fun onReadinessChanged(readinessStates: Map<String, SessionReadiness>)
}
