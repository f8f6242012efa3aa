package app.events2

/**
 * What the media-codec inventory reads: the flags asked for, the device's codec list and what the
 * platform supports.
 */
class MediaCodecsConfig(
    val capabilities: MediaCodecCapabilities,
    val codecs: CodecList,
    val support: CodecSupport,
)
