/*
 * Builds a log message from a Gson syntax error raised while parsing remote config.
 */
package session.replay

import com.google.gson.JsonSyntaxException

internal class RemoteConfigParseErrorLog2(
    private val error: JsonSyntaxException,
) : () -> String {
    override fun invoke(): String = "Error parsing remote config: ${error.message}"
}
