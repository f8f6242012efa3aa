/*
 * fromJson builds an SdkConfig from the defaults for a site and user, overlays each setting the
 * answer carries, and collects the named features with their properties. currentConfig is where
 * readers get settings, and it prefers pendingConfig over sdkConfig.
 */
package app.events2;

import app.configuration.SdkConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The configuration the SDK runs with: status 1 marks a usable one, version its remote revision,
 * sdkConfig the settings and the features by name. A config waiting to replace sdkConfig sits in
 * pendingConfig.
 */
public final class RemoteConfig {
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAILED = 2;

    public int status;
    public SdkConfig sdkConfig;
    public SdkConfig pendingConfig;
    public boolean isLocal;
    public String version;
    /**
     * Keyed by feature name in first-seen order; a later feature with the same name replaces the
     * earlier value but keeps its position.
     */
    private final Map<String, FeatureConfig> features = new LinkedHashMap<>();

    /**
     * Returns pendingConfig while one is waiting, else sdkConfig; returns null only when neither
     * is set.
     */
    public synchronized SdkConfig currentConfig() {
        return pendingConfig != null ? pendingConfig : sdkConfig;
    }

    public SdkConfig getProcessedSDKConfiguration() {
        return currentConfig();
    }

    public FeatureConfig getFeature(String name) {
        return features.get(name);
    }

    public FeatureConfig get(String name) {
        return getFeature(name);
    }

    /**
     * Reads the server's answer: "version", the "sdkConfiguration" settings over the defaults for
     * the given ids, and each of "features" as name, value, mode and its key/value "properties".
     */
    public static RemoteConfig fromJson(String siteId, String userId, JSONObject json) {
        RemoteConfig config = new RemoteConfig();
        // The null fallback leaves version null when the key is absent.
        config.version = json.optString("version", null);
        SdkConfig sdk = new SdkConfig(siteId, userId);
        JSONObject settings = json.optJSONObject("sdkConfiguration");
        if (settings != null) {
            // Each setting keeps the default already in sdk unless its key is present; for
            // example, {"bufferSeconds":30} changes only the buffer length.
            sdk.setBufferSeconds(settings.optInt("bufferSeconds", sdk.getBufferSeconds()));
            sdk.setMaxBufferedEvents(settings.optInt("maxBufferedEvents", sdk.getMaxBufferedEvents()));
            sdk.setConnectTimeoutMillis(settings.optInt("connectTimeoutMillis", sdk.getConnectTimeoutMillis()));
            sdk.setReadTimeoutMillis(settings.optInt("readTimeoutMillis", sdk.getReadTimeoutMillis()));
            sdk.setSessionTimeoutMillis(settings.optLong("sessionTimeoutMillis", sdk.getSessionTimeoutMillis()));
            sdk.setMaxRetries(settings.optInt("maxRetries", sdk.getMaxRetries()));
            // Read as a double and narrowed to float, so 0.1 is stored as the nearest float.
            sdk.setSamplingRate((float) settings.optDouble("samplingRate", sdk.getSamplingRate()));
            sdk.setBaseUrl(settings.optString("baseUrl", sdk.getBaseUrl()));
            sdk.setUnsignedUrl(settings.optString("unsignedUrl", sdk.getUnsignedUrl()));
            sdk.setGzipEnabled(settings.optBoolean("gzipEnabled", sdk.isGzipEnabled()));
            sdk.setTTLSeconds(settings.optLong("ttlSeconds", sdk.getTTLSeconds()));
            sdk.setMaxEventSize(settings.optInt("maxEventSize", sdk.getMaxEventSize()));
            sdk.setBatchIntervalSeconds(settings.optLong("batchIntervalSeconds", sdk.getBatchIntervalSeconds()));
        }
        config.sdkConfig = sdk;
        JSONArray list = json.optJSONArray("features");
        // With no features array the config has no features; the null check sits in the loop
        // condition.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject feature = list.optJSONObject(i);
            // Entries that are not objects, or that have no name or an empty one, are skipped.
            if (feature == null || feature.optString("name").isEmpty()) continue;
            List<KeyValuePair> properties = new ArrayList<>();
            JSONArray props = feature.optJSONArray("properties");
            for (int j = 0; props != null && j < props.length(); j++) {
                JSONObject prop = props.optJSONObject(j);
                // Properties that are not objects are dropped; a missing key becomes an empty
                // string and a missing value becomes null.
                if (prop != null) properties.add(new KeyValuePair(prop.optString("key"), prop.optString("value", null)));
            }
            String name = feature.optString("name");
            // A missing mode becomes an empty string, while a missing value stays null.
            config.features.put(name, new FeatureConfig(name, feature.optString("value", null),
                    feature.optString("mode", ""), properties));
        }
        // Set to STATUS_OK whatever the answer held, even one with no settings or features.
        config.status = STATUS_OK;
        return config;
    }
}
