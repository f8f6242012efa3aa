/*
 * Stores a suspend block that has a CoroutineScope receiver and runs it on whatever scope is
 * passed in.
 */
package session.replay

import kotlinx.coroutines.CoroutineScope

internal class SuspendFunctionWrapper(
    private val block: suspend CoroutineScope.() -> Unit
) {
    suspend operator fun invoke(receiver: CoroutineScope) = receiver.block()
}
