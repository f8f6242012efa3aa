package ai.belmetor.apm.cache.handler.session;

import ai.belmetor.apm.cache.model.SessionMetaData;

import androidx.annotation.Nullable;

/**
 * The counters kept per APM session: totals recorded ("add", "increment") and counts dropped by
 * the limits ("set ... Count", "... Dropped ...").
 */
public interface SessionMetaDataCacheHandler {

    /**
     * @return whether the count was stored
     */
    boolean addUiTraceCount(String sessionId, int count);

    /** Stores how many UI traces the session dropped. */
    void setUiTraceCount(String sessionId, int droppedCount);

    void addAppLaunchCount(String sessionId, int count);

    void addDroppedAppLaunchCount(String sessionId, int droppedCount);

    void addToSlowFramesTotalCount(String sessionId, int count);

    void addToSlowFramesDroppedCount(String sessionId, int droppedCount);

    void addToFrozenFramesTotalCount(String sessionId, int count);

    void addToFrozenFramesDroppedCount(String sessionId, int droppedCount);

    void incrementSpanCount(String sessionId, int count);

    /** Stores how many custom spans the session dropped. */
    void setCustomSpansDroppedCount(String sessionId, int droppedCount);

    void incrementComposeSpansCount(String sessionId, int count);

    void addComposeSpansDroppedCount(String sessionId, int droppedCount);

    void setAppFlowsDroppedCount(String sessionId, int droppedCount);

    void setAppFlowsWaitingCount(String sessionId, int waitingCount);

    /** Zeroes the slow and frozen frame totals, once the stored frames are cleared. */
    void updateSessionMetaData();

    /** Zeroes the slow and frozen frame drops, once the stored frames are cleared. */
    void saveSessionMetaData();

    /** Zeroes the app launch counters, once the stored launches are cleared. */
    void flush();

    /** Zeroes the compose span counters. */
    void resetSpanTimings();

    /** Zeroes the UI trace counters. */
    void clear();

    @Nullable
    SessionMetaData getSessionMetaData(String sessionId);
}
