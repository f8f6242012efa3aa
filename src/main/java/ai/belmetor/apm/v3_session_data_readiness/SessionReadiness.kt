package ai.belmetor.apm.v3_session_data_readiness

/**
 * Whether a session's APM data may be collected; any handler can mark it not ready.
 */
class SessionReadiness {
    @Volatile
    var isReady: Boolean = true
}
