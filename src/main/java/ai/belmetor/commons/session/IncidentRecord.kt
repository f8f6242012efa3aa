package ai.belmetor.commons.session

import ai.belmetor.commons.models.Incident

/**
 * An incident linked to the session it happened in.
 */
internal data class IncidentRecord(
    val id: String?,
    val sessionId: String,
    val type: Incident.Type,
)
