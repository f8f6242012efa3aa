package ai.belmetor.apm.cache.handler.uitrace;

import ai.belmetor.apm.cache.model.TraceCacheModel;

import java.util.List;

/**
 * The stored UI traces (table apm_ui_traces), each tied to the APM session it ran in.
 */
public interface UiTraceCacheHandler {

    /**
     * @return the row id, or -1 when the trace could not be stored
     */
    long insertTrace(TraceCacheModel trace);

    /**
     * @return how many rows changed
     */
    int updateTrace(TraceCacheModel trace);

    int getTraceCountBySession(String sessionId);

    /** The session's traces, oldest first, each with its screen loading. */
    List<TraceCacheModel> getTracesBySession(String sessionId);

    /**
     * Keeps the session's newest {@code limit} traces.
     *
     * @return how many traces were deleted
     */
    int trimSessionTraces(String sessionId, int limit);

    /**
     * Deletes the traces of other sessions that never ended (no end reaches them any more); the
     * given session's running traces stay to be ended.
     */
    void removeSessionTraces(String sessionId);

    /** Keeps the newest {@code limit} traces of all sessions. */
    void trimTraces(int limit);

    void clear();
}
