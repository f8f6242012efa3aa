/*
 * Groups TelephonyManager network-type constants into the labels 2G, 3G, 4G and 5G, with UNKNOWN
 * for any other value.
 */
package app.events2

import android.telephony.TelephonyManager

/**
 * Maps a TelephonyManager network type to its generation.
 */
object NetworkTypeMapper {
    /**
     * For example, NETWORK_TYPE_HSPAP gives 3G, while NETWORK_TYPE_UNKNOWN (0) or any constant not
     * listed here gives UNKNOWN.
     */
    @JvmStatic
    fun map(type: Int): String = when (type) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
        // IWLAN, cellular service carried over Wi-Fi, is counted with LTE as 4G.
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
        TelephonyManager.NETWORK_TYPE_NR -> "5G"
        else -> "UNKNOWN"
    }
}
