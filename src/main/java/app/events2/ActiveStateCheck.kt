/*
 * True only when the given state equals ServiceState.ACTIVE.
 */
package app.events2

object ActiveStateCheck : suspend (Any) -> Boolean {
    override suspend fun invoke(state: Any): Boolean = state == ServiceState.ACTIVE
}
