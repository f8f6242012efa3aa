package ai.belmetor.apm.v3_session_data_readiness

/**
 * An APM part holding session data in flight; it finishes that work before the sessions' data is
 * collected.
 */
interface SessionDataReadiness {
    fun flushPendingWork()
}
