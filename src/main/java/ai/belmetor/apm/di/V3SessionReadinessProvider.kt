/*
 * Provides the session data readiness checks, an array that holds only the app flow checker. It is
 * built on the first invoke and then returned as the same array.
 */
package ai.belmetor.apm.di

import ai.belmetor.apm.appflow.di.AppFlowDependencies
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadiness

class V3SessionReadinessProvider : DependencyProvider<Array<SessionDataReadiness>> {
    private val readinessComponents by lazy {
        arrayOf(
            AppFlowDependencies.apmDataReadinessChecker(),
        )
    }

    override fun invoke(): Array<SessionDataReadiness> = readinessComponents
}
