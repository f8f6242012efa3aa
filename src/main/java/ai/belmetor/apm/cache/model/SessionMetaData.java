package ai.belmetor.apm.cache.model;

/**
 * The counters kept for one APM session: how many traces and frames were recorded in all, and how
 * many were dropped on the device ("request level") because of the limits. The session-level drops
 * are what the totals lost on the way from the device to the request.
 */
public class SessionMetaData {
    private int uiTracesCount;
    private int droppedUiTracesCount;
    private int slowFramesTotalCount;
    private int droppedSlowFramesCount;
    private int frozenFramesTotalCount;
    private int droppedFrozenFramesCount;
    private int webViewTracesCount;
    private int droppedWebViewTracesCount;
    private int customSpansCount;
    private int droppedCustomSpansCount;
    private int customSpansLimit;
    private int appFlowsDroppedCount;
    private int appFlowsWaitingCount;

    public SessionMetaData(int uiTracesCount, int droppedUiTracesCount, int slowFramesTotalCount,
                           int droppedSlowFramesCount, int frozenFramesTotalCount,
                           int droppedFrozenFramesCount, int webViewTracesCount,
                           int droppedWebViewTracesCount, int customSpansCount,
                           int droppedCustomSpansCount) {
        this.uiTracesCount = uiTracesCount;
        this.droppedUiTracesCount = droppedUiTracesCount;
        this.slowFramesTotalCount = slowFramesTotalCount;
        this.droppedSlowFramesCount = droppedSlowFramesCount;
        this.frozenFramesTotalCount = frozenFramesTotalCount;
        this.droppedFrozenFramesCount = droppedFrozenFramesCount;
        this.webViewTracesCount = webViewTracesCount;
        this.droppedWebViewTracesCount = droppedWebViewTracesCount;
        this.customSpansCount = customSpansCount;
        this.droppedCustomSpansCount = droppedCustomSpansCount;
    }

    public int getAppFlowsDroppedCount() {
        return appFlowsDroppedCount;
    }

    public int getAppFlowsWaitingCount() {
        return appFlowsWaitingCount;
    }

    public void setAppFlowsCounts(int droppedCount, int waitingCount) {
        this.appFlowsDroppedCount = droppedCount;
        this.appFlowsWaitingCount = waitingCount;
    }

    public int getDroppedCustomSpansCount() {
        return droppedCustomSpansCount;
    }

    /** The most custom spans a session may send; nothing of them is sent unless positive. */
    public int getCustomSpansLimit() {
        return customSpansLimit;
    }

    public void setCustomSpansLimit(int customSpansLimit) {
        this.customSpansLimit = customSpansLimit;
    }

    public int getDroppedSpansLimit(int sentSpans) {
        return Math.max(0, customSpansCount - droppedCustomSpansCount - sentSpans);
    }

    public int getUiTracesCount() {
        return uiTracesCount;
    }

    public int getDroppedUiTracesCount() {
        return droppedUiTracesCount;
    }

    public int getDroppedSlowFramesCount() {
        return droppedSlowFramesCount;
    }

    public int getDroppedFrozenFramesCount() {
        return droppedFrozenFramesCount;
    }

    public int getDroppedWebViewTracesCount() {
        return droppedWebViewTracesCount;
    }

    /**
     * Traces recorded but neither sent nor counted as dropped on the device; never negative.
     */
    public int calculateDroppedUiTracesSessionLevel(int sentTraces) {
        return Math.max(0, uiTracesCount - droppedUiTracesCount - sentTraces);
    }

    public int calculateDroppedSlowFramesSessionLevel(int sentFrames) {
        return Math.max(0, slowFramesTotalCount - droppedSlowFramesCount - sentFrames);
    }

    public int calculateDroppedFrozenFramesSessionLevel(int sentFrames) {
        return Math.max(0, frozenFramesTotalCount - droppedFrozenFramesCount - sentFrames);
    }

    public int calculateDroppedWebViewTracesSessionLevel(int sentTraces) {
        return Math.max(0, webViewTracesCount - droppedWebViewTracesCount - sentTraces);
    }
}
