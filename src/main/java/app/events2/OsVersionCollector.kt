/*
 * Adds the Android release string and the numeric API level, for example "14" and 34, each only
 * when the filter enables its field.
 */
package app.events2

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class OsVersionCollector(private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("osVersion")) {
            json.put("osVersion", Build.VERSION.RELEASE)
        }
        if (owner.filterConfig.value.isEnabled("osApiLevel")) {
            json.put("osApiLevel", Build.VERSION.SDK_INT)
        }
    }
}
