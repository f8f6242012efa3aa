package ai.belmetor.apm.networking.mapping.networklog

import ai.belmetor.apm.model.APMNetworkLog
import org.json.JSONObject

/** Turns a network log into the JSON the APM backend takes. */
interface NetworkingNetworkLogMapper {
    fun toJson(log: APMNetworkLog): JSONObject
}
