package ai.belmetor.library.internal.video

/**
 * Handles a screen-recording service event registered on [ScreenRecordingServiceEventBus].
 */
internal fun interface EventHandlerWithData {
    fun handleEventWithData(data: ScreenRecordingServiceData)
}
