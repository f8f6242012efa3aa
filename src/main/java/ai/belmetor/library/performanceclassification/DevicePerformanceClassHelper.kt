package ai.belmetor.library.performanceclassification

import ai.belmetor.library.settings.SdkSettings

/**
 * Reads the share of each limit this device keeps, as set by [DevicePerformanceManager] for the
 * device's class (1f keeps everything).
 */
class DevicePerformanceClassHelper {
    fun getDeviceTrimmingPercentage(): Float = SdkSettings.getInstance().zoom
}
