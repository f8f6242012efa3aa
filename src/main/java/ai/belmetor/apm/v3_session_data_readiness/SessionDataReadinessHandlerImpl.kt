package ai.belmetor.apm.v3_session_data_readiness

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.logger.APMLogger

/**
 * Lets every APM part with data in flight finish it before the sessions are collected. A part that
 * fails to finish leaves the sessions not ready, to be collected on a later round.
 */
class SessionDataReadinessHandlerImpl : SessionDataReadinessHandler {
    override fun onReadinessChanged(readinessStates: Map<String, SessionReadiness>) {
        @Suppress("UNCHECKED_CAST")
        val components = ServiceLocator.createSessionReadinessSupplier().invoke() as Array<SessionDataReadiness>
        components.forEach { component ->
            runCatching { component.flushPendingWork() }.onFailure { error ->
                APMLogger.logSDKError("APM session data isn't ready", error)
                readinessStates.values.forEach { it.isReady = false }
            }
        }
    }
}
