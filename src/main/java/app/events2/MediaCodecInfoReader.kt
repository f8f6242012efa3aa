/*
 * Builds a MediaCodecsConfig from the app/mediaCodecs resource and returns null if that resource
 * cannot be read. Four flags are parsed from its entries, while the collector and support parts
 * are created with no arguments.
 */
package app.events2

import android.content.Context

object MediaCodecInfoReader {

    fun readCodecInfo(context: Context): MediaCodecsConfig? {
        val codecInfo = ResourceReader.read("app/mediaCodecs")
            ?: return null

        val device = MediaCodecCollector()
        // Each flag stays null when find returns null or the entry has no value; otherwise its
        // text goes through toBoolean.
        val vendor = CodecUtils.find(codecInfo, "isVendor")?.value?.let { runCatching { it.toBoolean() }.getOrNull() }
        val accelerated = CodecUtils.find(codecInfo, "isHardwareAccelerated")?.value?.let { runCatching { it.toBoolean() }.getOrNull() }
        val software = CodecUtils.find(codecInfo, "isSoftwareOnly")?.value?.let { runCatching { it.toBoolean() }.getOrNull() }
        val encoder = CodecUtils.find(codecInfo, "isEncoder")?.value?.let { runCatching { it.toBoolean() }.getOrNull() }
        val codecs = MediaCodecCapabilities(vendor, accelerated, software, encoder)
        val support = CodecSupport()

        return MediaCodecsConfig(codecs, device, support)
    }
}
