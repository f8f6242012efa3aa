/*
 * Turns each incoming MotionEventWrapper into JSON using the bundle's gesture config and forwards
 * the result, even a null one, upstream.
 */
package app.events2

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class GestureJsonCollector(private val upstream: FlowCollector<JSONObject?>, private val config: ConfigBundle) : FlowCollector<MotionEventWrapper> {
    override suspend fun emit(value: MotionEventWrapper) {
        upstream.emit(value.toJson(config.settings.gestureConfig))
    }
}
