/*
 * Gathers app and device details from an AppInfoProvider into one record and writes them into a
 * shared session map under short keys.
 */
package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.providers.AppInfoProvider

internal data class SessionAppData(
    val appToken: String?,
    val os: String,
    val device: String,
    val appVersion: String?,
    val sdkVersion: String?,
    val locale: String?,
    val screenSize: String?,
) {

    /**
     * os and de are always written. Each nullable field is written only when non-null, so a
     * missing value leaves its key absent rather than null.
     */
    fun toMap(dest: MutableMap<String, Any?>): MutableMap<String, Any?> {
        dest["os"] = os
        dest["de"] = device
        appVersion?.let {
            dest["av"] = it
        }
        sdkVersion?.let {
            dest["sv"] = it
        }
        appToken?.let {
            dest["at"] = it
        }
        locale?.let {
            dest["lc"] = it
        }
        screenSize?.let {
            dest["sz"] = it
        }
        return dest
    }

    companion object {
        /**
         * sdkVersion, written as sv, comes from the provider's build number.
         */
        fun fromProvider(dataProvider: AppInfoProvider): SessionAppData {
            return SessionAppData(
                os = dataProvider.getOs(),
                appVersion = dataProvider.getAppVersion(),
                device = dataProvider.getDeviceModel(),
                appToken = dataProvider.getAppToken(),
                sdkVersion = dataProvider.getBuildNumber(),
                locale = dataProvider.getLocale(),
                screenSize = dataProvider.getScreenSize(),
            )
        }
    }
}
