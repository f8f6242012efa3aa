/*
 * Tells whether a session state is anything other than UNKNOWN.
 */
package app.events2

object KnownStateCheck : suspend (SessionState) -> Boolean {
    override suspend fun invoke(state: SessionState): Boolean = state != SessionState.UNKNOWN
}
