package ai.belmetor.apm.networking.mapping.applaunch

import ai.belmetor.apm.cache.model.AppLaunchCacheRecord
import org.json.JSONArray

/** Turns app launches into the session's "al" list. */
interface AppLaunchMapper {
    fun toJsonArray(launches: List<AppLaunchCacheRecord>): JSONArray
}
