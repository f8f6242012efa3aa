package session.replay

import kotlinx.coroutines.CoroutineScope

// Wraps a suspend block with a CoroutineScope receiver so it can be run against a given scope.
class ScopedSuspendAction(
    private val action: (suspend CoroutineScope.() -> Unit)
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Runs action with scope as receiver, so its launches use that scope.
        with(scope) {
            action()
        }
    }
}
