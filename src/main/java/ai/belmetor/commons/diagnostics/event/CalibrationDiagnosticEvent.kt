package ai.belmetor.commons.diagnostics.event

/**
 * One [action] (e.g. "captured") on an incident of [incidentType], counted once under
 * "<incident>_<action>".
 */
class CalibrationDiagnosticEvent(
    private val incidentType: IncidentType,
    private val action: String,
) : DiagnosticEvent {
    override val key: String
        get() = "${incidentType.diagnosticsName}_$action"

    override val count: Int = 1

    override fun reportingPredicate(): Boolean = incidentType.reportingPredicate()

    override fun toString(): String = "CalibrationDiagnosticEvent(key=$key, count=$count)"

    interface IncidentType {
        val diagnosticsName: String
        val reportingPredicate: () -> Boolean
    }
}
