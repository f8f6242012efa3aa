package ai.belmetor.apm.networking.mapping.applaunch

import ai.belmetor.apm.cache.model.AppLaunchCacheRecord
import org.json.JSONArray
import org.json.JSONObject

/** Type ("t"), screen ("sn"), start ("st") and duration ("dmus") in microseconds, and the stage metrics. */
class AppLaunchMapperImpl : AppLaunchMapper {
    override fun toJsonArray(launches: List<AppLaunchCacheRecord>): JSONArray = JSONArray().apply {
        launches.forEach { launch ->
            put(JSONObject().apply {
                put("t", launch.type)
                put("sn", launch.screenName)
                put("st", launch.startTimeStampMicro)
                put("dmus", launch.durationMicro)
                launch.metrics?.takeIf { it.isNotEmpty() }?.let { put("m", JSONObject(it as Map<*, *>)) }
            })
        }
    }
}
