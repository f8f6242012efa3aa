package session.replay

import com.google.gson.annotations.SerializedName

/**
 * The data of an rrweb console plugin event.
 */
class ConsolePluginData(
    @SerializedName("payload")
    val payload: RRConsolePayload,
) {
    @SerializedName("plugin")
    val plugin: String = "rrweb/console@1"
}

/**
 * A console log line recorded into the replay as an rrweb plugin event.
 */
class PluginEvent(
    timestamp: Long,
    data: ConsolePluginData,
    delay: Long,
) : RRWebEvent(
        type = RRWebEventType.Plugin.value,
        timestamp = timestamp,
        data = data,
        delay = delay,
    )
