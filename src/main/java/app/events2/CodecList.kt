package app.events2

/**
 * A source of the device's media codecs.
 */
interface CodecList {
    fun codecs(): List<CodecInfo>
}
