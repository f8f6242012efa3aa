package app.events2

import android.os.Build

object DeviceInfoUtils {
    /** The device in one line: manufacturer, model and Android release. */
    @JvmStatic
    fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"
}
