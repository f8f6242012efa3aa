package app.events2

import org.json.JSONObject

object EventUtils {
    /**
     * A copy of properties; values that are not JSON-representable fail with JSONException.
     */
    @JvmStatic
    fun toJson(properties: JSONObject): JSONObject = JSONObject(properties.toString())

    /** The size of the event's envelope as UTF-8, in bytes. */
    @JvmStatic
    fun getApproximateMaxSize(event: BaseEvent): Int = event.toEnvelope().toString().toByteArray(Charsets.UTF_8).size
}

/**
 * The configuration the event is checked against: the one the SDK runs with, or null before it
 * has one.
 */
class EventSerializer(private val event: BaseEvent) : () -> RemoteConfig? {
    override fun invoke(): RemoteConfig? = ConfigRegistry.instance.configurations().firstOrNull()
}

/** A version is valid when it is a positive number. */
fun String?.isValidVersion(): Boolean = (this?.toIntOrNull() ?: 0) > 0

/** Puts value under key; a value JSON cannot hold (NaN, infinity) leaves the key out. */
fun JSONObject.putSafely(key: String, value: Any?) {
    try {
        put(key, value)
    } catch (e: org.json.JSONException) {
    }
}
