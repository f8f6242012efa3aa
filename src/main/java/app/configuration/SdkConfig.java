/*
 * A mutable settings holder: the constructor takes the two ids, and every other field starts at
 * its initializer and changes only through plain setters. A copy constructor takes a snapshot, and
 * validate() is the one consistency check. Only the two static URL defaults are volatile; an
 * instance reads them when it is created, so changing them affects only configs created
 * afterwards.
 */
package app.configuration;

/**
 * The SDK's settings: the ids it reports under, where and how it sends, and how it buffers.
 * A config built from ids alone is cacheable, so start-up fetches the remote configuration.
 */
public class SdkConfig {
    /** Where a new config sends events and unsigned requests; a setting at start may point them elsewhere. */
    public static volatile String DEFAULT_BASE_URL = "https://mobile.sample.example";
    public static volatile String DEFAULT_UNSIGNED_URL = "https://mobile-unsigned.sample.example";

    /**
     * siteId and userId come from the constructor; accountId and deviceInfo stay null until set,
     * and validate() does not look at them.
     */
    private String siteId;
    private String userId;
    private String accountId;
    private String deviceInfo;
    /**
     * True for every config made from the two ids; the copy constructor carries over the source's
     * value instead.
     */
    private boolean cacheable = true;
    private int bufferSeconds = 30;
    private int maxBufferedEvents = 100;
    private int connectTimeoutMillis = 15000;
    private int readTimeoutMillis = 20000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes; the L makes the arithmetic long.
     */
    private long sessionTimeoutMillis = 30 * 60 * 1000L;
    private int timeoutMs = 5000;
    private int maxRetries = 3;
    private int backoffMultiplier = 2;
    private float jitter = 1.0f;
    /**
     * validate() only requires this to be non-negative, so a value above 1.0 also passes.
     */
    private float samplingRate = 1.0f;
    /**
     * Copied from the static default when the instance is built; later changes to DEFAULT_BASE_URL
     * or DEFAULT_UNSIGNED_URL leave this instance unchanged.
     */
    private String baseUrl = DEFAULT_BASE_URL;
    private String unsignedUrl = DEFAULT_UNSIGNED_URL;
    private boolean paused;
    private boolean analyticsEnabled = true;
    private boolean connected = true;
    private boolean gzipEnabled;
    private boolean cacheEnabled = true;
    /**
     * 24 * 60 * 60 = 86,400 seconds, which is one day.
     */
    private long ttlSeconds = 24 * 60 * 60L;
    /**
     * 256 * 1024 = 262,144.
     */
    private int maxEventSize = 256 * 1024;
    private long batchIntervalSeconds = 5;

    /**
     * Takes only the ids, and nulls are accepted here; validate() rejects a null or empty id
     * later.
     */
    public SdkConfig(String siteId, String userId) {
        this.siteId = siteId;
        this.userId = userId;
    }

    /**
     * Copies all 25 fields one by one. A field added to the class must also be added here, or a
     * copy silently gets its initializer instead of the source's value. A null other throws
     * NullPointerException.
     */
    public SdkConfig(SdkConfig other) {
        siteId = other.siteId;
        userId = other.userId;
        accountId = other.accountId;
        deviceInfo = other.deviceInfo;
        cacheable = other.cacheable;
        bufferSeconds = other.bufferSeconds;
        maxBufferedEvents = other.maxBufferedEvents;
        connectTimeoutMillis = other.connectTimeoutMillis;
        readTimeoutMillis = other.readTimeoutMillis;
        sessionTimeoutMillis = other.sessionTimeoutMillis;
        timeoutMs = other.timeoutMs;
        maxRetries = other.maxRetries;
        backoffMultiplier = other.backoffMultiplier;
        jitter = other.jitter;
        samplingRate = other.samplingRate;
        baseUrl = other.baseUrl;
        unsignedUrl = other.unsignedUrl;
        paused = other.paused;
        analyticsEnabled = other.analyticsEnabled;
        connected = other.connected;
        gzipEnabled = other.gzipEnabled;
        cacheEnabled = other.cacheEnabled;
        ttlSeconds = other.ttlSeconds;
        maxEventSize = other.maxEventSize;
        batchIntervalSeconds = other.batchIntervalSeconds;
    }

    /**
     * True when the ids are set, no count, timeout or rate is negative and both URLs are given.
     */
    public boolean validate() {
        // Short-circuits at the first false term, and an empty string fails just like null. Zero
        // passes each ">= 0" term, so bufferSeconds 0 or maxRetries 0 counts as valid.
        return siteId != null && !siteId.isEmpty() && userId != null && !userId.isEmpty()
                && bufferSeconds >= 0 && maxBufferedEvents >= 0 && connectTimeoutMillis >= 0
                && readTimeoutMillis >= 0 && sessionTimeoutMillis >= 0 && timeoutMs >= 0 && maxRetries >= 0 && samplingRate >= 0
                && baseUrl != null && !baseUrl.isEmpty() && unsignedUrl != null && !unsignedUrl.isEmpty();
    }

    /**
     * Setters store values unchecked, so call validate() after changing them.
     */
    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
    public boolean isCacheable() { return cacheable; }
    public void setCacheable(boolean cacheable) { this.cacheable = cacheable; }
    public int getBufferSeconds() { return bufferSeconds; }
    public void setBufferSeconds(int bufferSeconds) { this.bufferSeconds = bufferSeconds; }
    public int getMaxBufferedEvents() { return maxBufferedEvents; }
    public void setMaxBufferedEvents(int maxBufferedEvents) { this.maxBufferedEvents = maxBufferedEvents; }
    public int getConnectTimeoutMillis() { return connectTimeoutMillis; }
    public void setConnectTimeoutMillis(int connectTimeoutMillis) { this.connectTimeoutMillis = connectTimeoutMillis; }
    public int getReadTimeoutMillis() { return readTimeoutMillis; }
    public void setReadTimeoutMillis(int readTimeoutMillis) { this.readTimeoutMillis = readTimeoutMillis; }
    public long getSessionTimeoutMillis() { return sessionTimeoutMillis; }
    public void setSessionTimeoutMillis(long sessionTimeoutMillis) { this.sessionTimeoutMillis = sessionTimeoutMillis; }
    public int getTimeoutMs() { return timeoutMs; }
    public void setTimeoutMs(int timeoutMs) { this.timeoutMs = timeoutMs; }
    public int getMaxRetries() { return maxRetries; }
    public void setMaxRetries(int maxRetries) { this.maxRetries = maxRetries; }
    public int getBackoffMultiplier() { return backoffMultiplier; }
    public void setBackoffMultiplier(int backoffMultiplier) { this.backoffMultiplier = backoffMultiplier; }
    public float getJitter() { return jitter; }
    public void setJitter(float jitter) { this.jitter = jitter; }
    public float getSamplingRate() { return samplingRate; }
    public void setSamplingRate(float samplingRate) { this.samplingRate = samplingRate; }
    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
    public String getUnsignedUrl() { return unsignedUrl; }
    public void setUnsignedUrl(String unsignedUrl) { this.unsignedUrl = unsignedUrl; }
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    public boolean isAnalyticsEnabled() { return analyticsEnabled; }
    public void setAnalyticsEnabled(boolean analyticsEnabled) { this.analyticsEnabled = analyticsEnabled; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
    public boolean isGzipEnabled() { return gzipEnabled; }
    public void setGzipEnabled(boolean gzipEnabled) { this.gzipEnabled = gzipEnabled; }
    public boolean isCacheEnabled() { return cacheEnabled; }
    public void setCacheEnabled(boolean cacheEnabled) { this.cacheEnabled = cacheEnabled; }
    public long getTTLSeconds() { return ttlSeconds; }
    public void setTTLSeconds(long ttlSeconds) { this.ttlSeconds = ttlSeconds; }
    public int getMaxEventSize() { return maxEventSize; }
    public void setMaxEventSize(int maxEventSize) { this.maxEventSize = maxEventSize; }
    public long getBatchIntervalSeconds() { return batchIntervalSeconds; }
    public void setBatchIntervalSeconds(long batchIntervalSeconds) { this.batchIntervalSeconds = batchIntervalSeconds; }
}
