package app.events2

/**
 * The codec flags the mediaCodecs configuration asks for; null when it names no value for a flag.
 */
class MediaCodecCapabilities(
    val isVendor: Boolean?,
    val isHardwareAccelerated: Boolean?,
    val isSoftwareOnly: Boolean?,
    val isEncoder: Boolean?,
)
