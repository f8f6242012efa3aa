/*
 * Builds a deviceUIDs object from the identifier entries in the "deviceUIDs" feature config and
 * adds it to the payload. Each entry named telephony, widevine, android or installation that
 * passes DeviceUidValidator is resolved for this context by its name. It is then stored under its
 * "key" value, or under the name when the entry has no key.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.state.AppInfo
import org.json.JSONArray
import org.json.JSONObject

class DeviceUidEnricher(
    private val context: Context,
    private val payload: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var uids: JSONObject? = JSONObject()
        try {
            val properties = FeatureConfigs.pairs("deviceUIDs")
            // A missing config means no deviceUIDs field at all, whereas a config with a missing
            // or empty identifiers array still writes an empty object.
            if (properties == null) {
                uids = null
            } else {
                (properties.findValue(
                    "identifiers",
                    JSONArray::class.java
                ) as JSONArray?).takeUnless {
                    AppInfo.isEmptyArray(
                        it
                    )
                }?.let { identifiers ->
                    var i = 0
                    val length = identifiers.length()
                    while (i < length) {
                        val identifier = identifiers.optJSONObject(i)
                        // Entries that are not JSON objects, and entries whose names fall outside
                        // the four listed, are skipped without error.
                        if (identifier != null) {
                            val name = identifier.optString("name")
                            if (("telephony" == name || "widevine" == name || "android" == name || "installation" == name) && DeviceUidValidator.isValid(
                                    identifier
                                )
                            ) {
                                DeviceUidResolver.store(
                                    identifier.optString("key", name),
                                    DeviceUidResolver.resolve(context, name),
                                    identifier,
                                    uids
                                )
                            }
                        }
                        i++
                    }
                }
            }
        } catch (e: Throwable) {
            // Collection is best-effort; whatever was gathered so far is still reported
        }
        if (uids != null) {
            payload.put("deviceUIDs", uids)
        }
    }
}
