/*
 * Console entry for Gson serialization: a level string plus its payload strings.
 */
package session.replay

import com.google.gson.annotations.SerializedName

data class RRConsolePayload(
    @SerializedName("level")
    val level: String,
    @SerializedName("payload")
    val payload: List<String>,
)
