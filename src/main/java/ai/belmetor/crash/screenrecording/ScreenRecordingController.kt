package ai.belmetor.crash.screenrecording

import ai.belmetor.crash.utils.CrashReportingUtility

/**
 * Whether crash reports take the auto screen recording: only while crash reporting is on.
 */
internal class ScreenRecordingController private constructor() {
    val isEnabled: Boolean
        get() = CrashReportingUtility.isCrashReportingEnabled()

    companion object {
        private val sharedInstance by lazy { ScreenRecordingController() }

        @JvmStatic
        fun getInstance(): ScreenRecordingController = sharedInstance
    }
}
