/*
 * Holds one stored APM session. The eleven values passed to the constructor are final and never
 * change after it runs. The custom spans, session counters, UI traces and web view trace count are
 * not set by the constructor; they start as null or zero and are attached later through setters.
 * Code that maps a session must therefore allow each attached value to still be null when no
 * setter ran.
 */
package ai.belmetor.apm.cache.model;

import ai.belmetor.library.model.common.Session;

import ai.belmetor.apm.customspans.model.CustomSpanCacheModel;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * One APM session as stored: its own id, the id of the SDK session it belongs to, where it ran,
 * its start (wall clock in microseconds and monotonic nanos) and duration in microseconds, why it
 * ended, and its sync status (-1 while it runs). The metrics and UI traces are read in for
 * mapping.
 */
public class CachedSession implements Session {

    private final String id;
    /**
     * Marked nullable, unlike id, so callers must check it before use.
     */
    @Nullable private final String coreId;
    @Nullable private final String os;
    @Nullable private final String appVersion;
    @Nullable private final String uuid;
    private final long duration;
    /**
     * The monotonic start below can only be compared with other monotonic readings, not with this
     * wall-clock stamp.
     */
    private final long startTimestampMicros;
    private final long startNanoTime;
    @Nullable private final String version;
    private final int endReason;
    private final int syncStatus;
    /**
     * Stays null until setCustomSpans runs.
     */
    @Nullable
    private List<CustomSpanCacheModel> customSpans;
    @Nullable
    private SessionMetaData sessionMetrics;
    @Nullable
    private List<TraceCacheModel> uiTraces;
    /**
     * Defaults to 0 when never set, so an unset count reads as no web view traces.
     */
    private int webViewTracesCount;

    /**
     * Parameters follow the field order. Swapping two of the three long values (duration, start
     * micros, start nanos) still compiles, so callers must keep that order.
     */
    public CachedSession(String id, String coreId, String os, String appVersion, String uuid, long duration, long startTimestampMicros, long startNanoTime, String version, int endReason, int syncStatus) {
        this.id = id;
        this.coreId = coreId;
        this.os = os;
        this.appVersion = appVersion;
        this.uuid = uuid;
        this.duration = duration;
        this.startTimestampMicros = startTimestampMicros;
        this.startNanoTime = startNanoTime;
        this.version = version;
        this.endReason = endReason;
        this.syncStatus = syncStatus;
    }

    /**
     * Part of the Session contract; returns the APM session's own id, not coreId.
     */
    @Override
    public String getId() {
        return id;
    }

    @Nullable
    public String getCoreId() {
        return coreId;
    }

    @Nullable
    public String getOs() {
        return os;
    }

    @Nullable
    public String getAppVersion() {
        return appVersion;
    }

    @Nullable
    public String getUuid() {
        return uuid;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTimestampMicros() {
        return startTimestampMicros;
    }

    public long getStartNanoTime() {
        return startNanoTime;
    }

    @Nullable
    public String getVersion() {
        return version;
    }

    public int getEndReason() {
        return endReason;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    @Nullable
    public SessionMetaData getSessionMetrics() {
        return sessionMetrics;
    }

    public void setSessionMetrics(@Nullable SessionMetaData sessionMetrics) {
        this.sessionMetrics = sessionMetrics;
    }

    @Nullable
    public List<TraceCacheModel> getUiTraces() {
        return uiTraces;
    }

    public void setUiTraces(@Nullable List<TraceCacheModel> uiTraces) {
        this.uiTraces = uiTraces;
    }

    public int getWebViewTracesCount() {
        return webViewTracesCount;
    }

    public void setWebViewTracesCount(int webViewTracesCount) {
        this.webViewTracesCount = webViewTracesCount;
    }

    @Nullable
    public List<CustomSpanCacheModel> getCustomSpans() {
        return customSpans;
    }

    public void setCustomSpans(@Nullable List<CustomSpanCacheModel> customSpans) {
        this.customSpans = customSpans;
    }
}
