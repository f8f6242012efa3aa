package app.events2

import org.json.JSONObject

/**
 * Sends each batch of gestures the tracker gathered as one gesture event.
 */
class GestureListUpdater(private val collector: ForegroundEventCollector) : suspend (List<JSONObject>) -> Unit {
    override suspend fun invoke(gestures: List<JSONObject>) {
        SdkClient.INSTANCE.trySendEvent(GestureEventsEvent(gestures))
    }
}
