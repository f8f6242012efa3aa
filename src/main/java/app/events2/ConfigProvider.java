/*
 * Supplies retry settings to the network layer by reading the current SdkConfig from the SdkClient
 * singleton while holding its monitor. When no config is set, each getter falls back to a fixed
 * value: a 5000 ms timeout, 3 retries, a multiplier of 2 and a jitter of 1.0. The retry delay is
 * 1000 ms whether or not a config exists.
 */
package app.events2;

import app.configuration.SdkConfig;
import app.network.tls.RetryConfig;

public final class ConfigProvider implements RetryConfig {
    public static SdkConfig getSdkConf() {
        SdkClient sdkClient = SdkClient.INSTANCE;
        // Locking the SdkClient instance means this read waits for any other code that holds the
        // same monitor while it changes the config.
        synchronized (sdkClient) {
            return sdkClient.config;
        }
    }

    @Override
    public final int getTimeoutMs() {
        SdkConfig sdkConfig = getSdkConf();
        return sdkConfig != null ? sdkConfig.getTimeoutMs() : 5000;
    }

    @Override
    public final int getMaxRetries() {
        SdkConfig sdkConfig = getSdkConf();
        return sdkConfig != null ? sdkConfig.getMaxRetries() : 3;
    }

    @Override
    public final int getBackoffMultiplier() {
        SdkConfig sdkConfig = getSdkConf();
        return sdkConfig != null ? sdkConfig.getBackoffMultiplier() : 2;
    }

    @Override
    public final long getRetryDelay() {
        return 1000L;
    }

    @Override
    public final float getJitter() {
        SdkConfig sdkConfig = getSdkConf();
        return sdkConfig != null ? sdkConfig.getJitter() : 1.0F;
    }
}
