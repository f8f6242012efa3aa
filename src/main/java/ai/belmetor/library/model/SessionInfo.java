/*
 * Value object for the details recorded at session start: app token, OS version, sdk version and
 * free memory. It is set through the constructor or the nested builder, and toString prints it as
 * a labeled block.
 */
package ai.belmetor.library.model;

public class SessionInfo {
    private String appToken;
    private String osVersion;
    private String sdkVersion;
    private long freeMemory;

    public SessionInfo(String appToken, String osVersion, String sdkVersion, long freeMemory) {
        this.appToken = appToken;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.freeMemory = freeMemory;
    }

    public String getAppToken() {
        return appToken;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        // The block begins with a newline and ends with two, so one empty line follows it, and
        // each value sits on its own labeled line.
        return "\nsession started\n" +
                "AppToken: " + getAppToken() + "\n" +
                "OS Version: " + getOsVersion() + "\n" +
                "sdk version: " + getSdkVersion() + "\n"
                + "free memory: " + getFreeMemory() + "\n\n";
    }

    /**
     * Fields left unset are passed on as null strings or 0 free memory; build can be called any
     * number of times, and each call makes a new SessionInfo from the current values.
     */
    public static class Builder {
        private String appToken;
        private String osVersion;
        private String sdkVersion;
        private long freeMemory;

        public Builder withAppToken(String appToken) {
            this.appToken = appToken;
            return this;
        }

        public Builder withFreeMemory(long freeMemory) {
            this.freeMemory = freeMemory;
            return this;
        }

        public SessionInfo build() {
            return new SessionInfo(appToken, osVersion, sdkVersion, freeMemory);
        }

        public Builder withOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder withSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }
    }
}
