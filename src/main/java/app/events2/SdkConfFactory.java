/*
 * Builds an SdkConfig from a site ID and mobile UID, then sets the account ID and device info. A
 * null or empty site ID only triggers an error event through SdkClient; the config is still built
 * and returned.
 */
package app.events2;

import app.configuration.SdkConfig;

public abstract class SdkConfFactory {
    public static SdkConfig createSdkConf(String siteId, String mobileUid, String accountId) {
        if (siteId == null || siteId.equals("")) {
            SdkClient.INSTANCE.sendErrorEvent("Tried to generate SDKConf without site ID. mobileUid: " +
                    mobileUid + " | accountId: " + accountId, null);
        }
        SdkConfig sdkConfig = new SdkConfig(siteId, mobileUid);
        sdkConfig.setAccountId(accountId);
        sdkConfig.setDeviceInfo(DeviceInfoUtils.getDeviceInfo());
        return sdkConfig;
    }
}
