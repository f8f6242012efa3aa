package app.events2

/**
 * Entity representing information about an MediaCodec
 *
 * @property name              The codec component's name.
 * @property isEncoder          Whether the codec is an encoder.
 * @property isVendor           Whether the codec is vendor-provided, or null.
 * @property isHardwareAccelerated Whether the codec is hardware-accelerated, or null.
 * @property isSoftwareOnly     Whether the codec is software-only, or null.
 */
class CodecInfo(val name: String,
    val isEncoder: Boolean,
    val isVendor: Boolean?,
                val isHardwareAccelerated : Boolean?,
                val isSoftwareOnly: Boolean?
    ) {
    /**
     * All five fields must match; a null flag equals only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CodecInfo) return false

        if (name != other.name) return false
        if (isEncoder != other.isEncoder) return false
        if (isVendor != other.isVendor) return false
        if (isHardwareAccelerated != other.isHardwareAccelerated) return false
        if (isSoftwareOnly != other.isSoftwareOnly) return false

        return true
    }

    /**
     * A null flag hashes to 0, so the hash agrees with equals for every combination of nullable
     * flags.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + isEncoder.hashCode()
        result = 31 * result + isVendor.hashCode()
        result = 31 * result + isHardwareAccelerated.hashCode()
        result = 31 * result + isSoftwareOnly.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaCodecInfoEntity(name=$name, isEncoder=$isEncoder, isVendor=$isVendor, " +
                "isHardwareAccelerated=$isHardwareAccelerated, isSoftwareOnly=$isSoftwareOnly)"
    }
}
