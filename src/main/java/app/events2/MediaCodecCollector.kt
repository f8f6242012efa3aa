package app.events2

import android.media.MediaCodecList
import app.state.DeviceInfo

/**
 * 媒体编解码列表获取器
 */
class MediaCodecCollector : CodecList {

    override fun codecs(): List<CodecInfo> {
        // Any failure while listing codecs yields an empty list.
        return runCatching {
            val list = MediaCodecList(
                MediaCodecList.ALL_CODECS
            ).codecInfos
            list.map { info ->
                if (DeviceInfo.getSdkVersion() >= 29) {
                    CodecInfo(
                        name = info.name,
                        isEncoder = info.isEncoder,
                        isVendor = info.isVendor,
                        isHardwareAccelerated = info.isHardwareAccelerated,
                        isSoftwareOnly = info.isSoftwareOnly
                    )
                } else {
                    CodecInfo(
                        name = info.name,
                        isEncoder = info.isEncoder,
                        isVendor = null,
                        isHardwareAccelerated = null,
                        isSoftwareOnly = null
                    )
                }
            }
        }.getOrDefault(
            defaultValue = emptyList()
        )
    }

}
