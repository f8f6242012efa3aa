package ai.belmetor.commons.session

import ai.belmetor.commons.models.Incident
import ai.belmetor.library.model.v3Session.IBGSessionData
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Links incidents to the session they happened in, so each session's sync carries the ids of its
 * incidents ("cd").
 *
 * @param sessionIdProvider the id of the running session; null while there is none.
 */
internal class SessionLinker(private val sessionIdProvider: () -> String?) {
    private val records = CopyOnWriteArrayList<IncidentRecord>()

    /**
     * Links [incident] to the session [sessionId], by default the running one; [count] is how many
     * occurrences it stands for. Does nothing while no session runs.
     */
    fun link(incident: Incident, count: Int, sessionId: String? = sessionIdProvider()) {
        sessionId ?: return
        val id = incident.metadata.uuid
        repeat(count) { records.add(IncidentRecord(id, sessionId, incident.type)) }
    }

    /**
     * The linked data of the given sessions; sessions without incidents get an empty entry.
     */
    fun collectSessionsData(sessionsIds: List<String>): Map<String, IBGSessionData> =
        mergeSessions(groupToSessionData(records.filter { it.sessionId in sessionsIds }), sessionsIds)

    fun dropSessionData(sessionsIds: List<String>) {
        records.removeAll { it.sessionId in sessionsIds }
    }
}
