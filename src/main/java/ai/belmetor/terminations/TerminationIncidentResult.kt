/*
 * Holds the outcome of termination handling: either nothing, or untyped lists of incidents and
 * migrated sessions.
 */
package ai.belmetor.terminations

sealed class TerminationIncidentResult {
    object Empty : TerminationIncidentResult()

    class MigratedResult(
        val incidents: List<*>,
        val migratedSessions: List<*>,
    ) : TerminationIncidentResult()
}
