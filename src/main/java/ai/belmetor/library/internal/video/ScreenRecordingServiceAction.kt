package ai.belmetor.library.internal.video

/**
 * Commands to the auto screen recording.
 */
class ScreenRecordingServiceAction {
    enum class CustomeActions {
        /** Stop and delete the recording. */
        STOP_DELETE,

        /** Stop, trim the recording and keep it. */
        STOP_TRIM_KEEP,
    }
}
