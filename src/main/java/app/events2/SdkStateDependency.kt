/*
 * Job dependency that suspends until the SDK state flow emits a value matching ActiveStateCheck.
 */
package app.events2

import app.jobs.Dependency
import app.state.SdkStateProvider
import kotlinx.coroutines.flow.first

class SdkStateDependency(sdkStateListener: SdkStateHolder) : Dependency {

    val stateProvider: SdkStateProvider = sdkStateListener

    override val identifier: String get() = "sdk_state_dependency"

    override suspend fun check(contextProps: Map<String, Any>?): Boolean {
        val state = stateProvider.stateFlow().asFlow()
        // first fails if the flow ends without a match.
        state.first(ActiveStateCheck)

        // Reached only after a matching state arrives, so check never returns false.
        return true
    }
}
