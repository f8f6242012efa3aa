package session.replay

/**
 * The device's capture quality tier.
 */
enum class DeviceProfile {
    LOW,
    MEDIUM,
    HIGH,
}

/**
 * What the recorder knows of the device's hardware; fields it could not read are null.
 */
internal data class DeviceInfo(
    val totalMemory: Long,
    val cores: Int,
    val maxFreqMHz: Int? = null,
    val memoryClass: Int? = null,
    val screenWidth: Int? = null,
    val screenHeight: Int? = null,
)

/**
 * Whether the system reports low memory.
 */
internal enum class MemoryState {
    UNKNOWN,
    LOW,
    OK,
}
