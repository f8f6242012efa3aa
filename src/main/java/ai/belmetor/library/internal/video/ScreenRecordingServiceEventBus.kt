/*
 * Routes each named event to the one handler registered under that name. The handlers are kept in
 * a shared map. An event posted before its handler is registered, or after it is removed, is
 * dropped without notice.
 */
package ai.belmetor.library.internal.video

import ai.belmetor.library.util.BelmetorSDKLogger

internal object ScreenRecordingServiceEventBus {
    private val eventHandlers = HashMap<String, EventHandlerWithData>()

    @JvmStatic
    fun postEvent(eventName: String, data: ScreenRecordingServiceData) {
        eventHandlers[eventName]?.run {
            try {
                handleEventWithData(data)
            } catch (e: Exception) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Something went wrong while post event ${e.message}")
            }
        }
    }

    @JvmStatic
    fun registerHandler(eventName: String, eventHandler: EventHandlerWithData) {
        // Registering a name again replaces its earlier handler.
        eventHandlers[eventName] = eventHandler
    }

    @JvmStatic
    fun unregisterHandler(eventName: String) {
        eventHandlers.remove(eventName)
    }
}
