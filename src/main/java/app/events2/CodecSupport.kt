package app.events2

import org.json.JSONException
import org.json.JSONObject

/**
 * Which of the codec flags the running Android can report: vendor, hardware acceleration and
 * software-only need API 29.
 */
class CodecSupport

/**
 * Puts value under key; a value org.json refuses (such as NaN) leaves the object unchanged.
 */
fun JSONObject.putSafely(key: String, value: Any?): JSONObject = try {
    put(key, value)
} catch (e: JSONException) {
    this
}
