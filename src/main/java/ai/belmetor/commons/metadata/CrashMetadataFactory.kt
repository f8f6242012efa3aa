/*
 * Builds CrashMetadata from a crash model or an ANR incident. Each path parses a JSON string,
 * takes its "error" object and reads text from it, maps the incident type to a label, converts
 * state to user attributes and sets rateLimited from the id's prefix.
 */
package ai.belmetor.commons.metadata

import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.commons.models.Incident
import ai.belmetor.commons.utils.hasRateLimitedPrefix
import ai.belmetor.commons.utils.toUserAttributesMap
import ai.belmetor.crash.models.CrashMetadata
import ai.belmetor.crash.models.CrashModel
import org.json.JSONObject

internal class CrashMetadataFactory : CrashMetadataSource {

    override fun fromCrash(crash: CrashModel): CrashMetadata {
        val uuid: String = crash.id.toString()

        // A null metadataJson gives null; a malformed string throws from the JSONObject
        // constructor.
        val errorObject = crash.metadataJson?.let { metaDataStr ->
            JSONObject(metaDataStr).extractErrorObject()
        }

        // optString yields an empty string for a missing key, so this is null only when there is
        // no error object.
        val messageText = errorObject?.let { it.getMessageText() }

        val errorName = errorObject?.let { it.getErrorName() }.orEmpty()
        val type = typeLabel(crash.type)

        return CrashMetadata(
            occurrenceId = uuid,
            errorCode = errorName,
            errorType = type,
            errorDescription = messageText,
            userAttributes = crash.state?.toUserAttributesMap(),
            rateLimited = uuid.hasRateLimitedPrefix()
        )
    }

    override fun fromAnr(anr: AnrIncident): CrashMetadata {
        val uuid: String = anr.temporaryServerToken
        val anrError = anr.stackTrace?.let { stackTrace ->
            JSONObject(stackTrace).extractErrorObject()
        }

        // Blank or empty exception text falls back to the fixed 5000 ms message.
        val errorMessage =
            anrError?.getExceptionText()
                ?.takeUnless { it.isNullOrEmpty() || it.isBlank() }
                ?: "Application Not Responding for at least 5000 ms."

        // Only appStatus "foreground" gives ANR; a null state or any other status gives BG_ANR.
        val type = when (anr.state?.appStatus) {
            "foreground" -> Incident.Type.ANR
            else -> Incident.Type.BG_ANR
        }

        val errorName = "ANRError"
        val typeLabel = typeLabel(type)

        return CrashMetadata(
            occurrenceId = uuid,
            errorCode = errorName,
            errorType = typeLabel,
            errorDescription = errorMessage,
            userAttributes = anr.state?.toUserAttributesMap(),
            rateLimited = uuid.hasRateLimitedPrefix()
        )
    }

    /**
     * NonFatalCrash gives "Non-Fatal", FatalCrash "Crash", and any other type its enum name, e.g.
     * "BG_ANR".
     */
    private fun typeLabel(type: Incident.Type) = when (type) {
        Incident.Type.NonFatalCrash -> "Non-Fatal"
        Incident.Type.FatalCrash -> "Crash"
        else -> type.name
    }

    private fun JSONObject.extractErrorObject(): JSONObject? = optJSONObject("error")
    private fun JSONObject.getExceptionText(): String? = optString("exception")
    private fun JSONObject.getErrorName(): String? = optString("name")
    private fun JSONObject.getMessageText(): String? = optString("message")
}
