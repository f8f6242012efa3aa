/*
 * Turns incident records into per-session payloads. Records are grouped by session id, then within
 * each session by a short type tag. Each tag maps to a JSON array of record ids inside an
 * IBGSessionData named "cd". mergeSessions then gives each listed session with no incidents an
 * empty "cd" payload.
 */
package ai.belmetor.commons.session

import ai.belmetor.commons.models.Incident
import ai.belmetor.library.model.v3Session.IBGSessionData
import org.json.JSONArray
import org.json.JSONObject

/**
 * The tags become JSON keys, and the `when` has no `else`, so every type must be listed here.
 */
private fun Incident.Type.tag(): String =
    when (this) {
        Incident.Type.ANR -> "anr"
        Incident.Type.BG_ANR -> "bg_anr"
        Incident.Type.FatalHang -> "fh"
        Incident.Type.FatalCrash -> "f"
        Incident.Type.NonFatalCrash -> "nf"
        Incident.Type.NDKCrash -> "ndkc"
        Incident.Type.Termination -> "ats"
    }

// Empty id lists are left out of the resulting object.
private fun toJson(map: Map<String, List<String>>): JSONObject =
    JSONObject().apply {
        map.forEach { (key, ids) ->
            ids.takeIf { it.isNotEmpty() }?.let { put(key, JSONArray(it)) }
        }
    }

/**
 * Records with a null id are dropped, so a type whose records all lack ids yields an empty list,
 * which toJson then omits.
 */
private fun Map<String, List<IncidentRecord>>.mapIncidentIds(): Map<String, List<String>> =
    mapValues { (_, list) -> list.mapNotNull { it.id } }

private fun Map<String, List<String>>.toSessionData(): IBGSessionData =
    IBGSessionData("cd", toJson(this))

internal fun groupBySessionId(incidents: List<IncidentRecord>): Map<String, List<IncidentRecord>> =
    incidents.groupBy { it.sessionId }

private fun List<IncidentRecord>.groupByTypeTag(): Map<String, List<IncidentRecord>> =
    groupBy { it.type }
        .mapKeys { (type, _) -> type.tag() }

internal fun toIncidentSessionData(incidents: List<IncidentRecord>): IBGSessionData =
    incidents.groupByTypeTag().mapIncidentIds().toSessionData()

internal fun groupToSessionData(incidents: List<IncidentRecord>): Map<String, IBGSessionData> =
    groupBySessionId(incidents).mapValues { (_, records) -> toIncidentSessionData(records) }

// Sessions without linked data get an empty entry; linked sessions take precedence.
internal fun mergeSessions(
    linkedSessions: Map<String, IBGSessionData>,
    fullSessions: List<String>,
): Map<String, IBGSessionData> =
    fullSessions.minus(linkedSessions.keys).associateWith {
        // For full sessions ["a", "b"] where only "a" is linked, only "b" gets this empty object,
        // and "a" keeps its linked data.
        IBGSessionData("cd", JSONObject())
    } + linkedSessions
