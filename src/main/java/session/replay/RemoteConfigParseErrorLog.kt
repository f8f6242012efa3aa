package session.replay

import com.google.gson.JsonSyntaxException

/**
 * Lazily builds a log message for a JSON syntax error found while parsing stored remote config.
 */
class RemoteConfigParseErrorLog(
    private val exception: JsonSyntaxException,
) : Function0<String> {
    override fun invoke(): String = "Error parsing remote config from storage: ${exception.message}"
}
