package fraud

import json.JsonUtils
import org.json.JSONObject
import parsing.JsonParser

/**
 * Parses fraud detection identifiers from a JSON payload.
 *
 * [timestampSupplier] supplies the timestamp stored in the parsed [FraudData].
 */
internal class FraudDataParser(
    private val timestampSupplier: () -> Number
) : JsonParser<FraudData> {

    override fun parse(json: JSONObject): FraudData? {
        // All three identifiers are required; a single missing one makes the whole parse return
        // null before the timestamp is read.
        val guid = JsonUtils.getStringOrNull(json, "guid") ?: return null
        val muid = JsonUtils.getStringOrNull(json, "muid") ?: return null
        val sid = JsonUtils.getStringOrNull(json, "sid") ?: return null
        return FraudData(guid, muid, sid, timestampSupplier().toLong())
    }

    private companion object
}
