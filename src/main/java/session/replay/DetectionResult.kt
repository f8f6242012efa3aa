/*
 * Pairs a DeviceProfile with the DeviceInfo it was detected from.
 */
package session.replay

internal data class DetectionResult(
    val profile: DeviceProfile,
    val hardwareInfo: DeviceInfo,
)
