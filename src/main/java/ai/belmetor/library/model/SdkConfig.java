/*
 * Holds sdk config settings and converts them to and from JSON for the cache; fromJson fills an
 * instance made by the empty constructor, and missing keys or a null input fall back to ttl 0,
 * active true and empty strings, while toJson writes the same keys back.
 */
package ai.belmetor.library.model;

import ai.belmetor.library.internal.storage.cache.Cacheable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cacheable object class that holds the sdk configs
 */
public class SdkConfig implements Cacheable {
    private long ttl;
    private boolean active;
    private String sdkVersion;
    private String hash;

    public SdkConfig(long ttl, boolean active, String sdkVersion, String hash) {
        this.ttl = ttl;
        this.active = active;
        this.sdkVersion = sdkVersion;
        this.hash = hash;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Constructor to create an empty sdk configs cache object, to be filled through {@link #fromJson(String)}.
     */
    public SdkConfig() {
    }

    /**
     * Returns ttl
     *
     * @return long ttl
     */
    public long getTtl() {
        return ttl;
    }


    /**
     * Returns active flag
     *
     * @return boolean active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Invalid only when ttl is exactly -1 and the active flag is false; for example, ttl -1 with
     * active true still counts as valid.
     */
    public boolean isInvalid() {
        return getTtl() == -1 && !isActive();
    }

    @Override
    public void fromJson(String json) {
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                setTtl(object.optLong("ttl", 0));
                setActive(object.optBoolean("is_active", true));
                setSdkVersion(object.optString("sdk_version", ""));
                setHash(object.optString("hash", ""));
            } catch (JSONException e) {
                // Malformed JSON fails in the JSONObject constructor before any field is set, and
                // the JSONException is rethrown without being wrapped.
                throw rethrow(e);
            }
        } else {
            setTtl(0);
            setActive(true);
            setSdkVersion("");
            setHash("");
        }
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("ttl", getTtl());
            object.put("is_active", isActive());
            object.put("sdk_version", getSdkVersion());
            // Hash is left out when null, so a later fromJson reads it back as an empty string.
            if (getHash() != null) {
                object.put("hash", getHash());
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
        return object.toString();
    }

    // Propagates a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(e) so the compiler
        // sees the branch end, even though this method never returns normally.
        throw (T) thrown;
    }
}
