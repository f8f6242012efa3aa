/*
 * Declares string accessors for app and device details, plus a debuggable flag.
 */
package ai.belmetor.library.sessionV3.providers;

public interface AppInfoProvider {
    String getBuildNumber();
    String getAppToken();
    String getAppVersion();
    String getOs();
    String getLocale();
    boolean isDebuggable();
    String getDeviceModel();
    String getScreenSize();

}
