/*
 * Holds one UI trace while it moves through the cache, filled field by field through setters. The
 * flags field records progress as bits: addFlag sets bits with OR and never clears one, while
 * setFlags replaces the whole set. Numeric fields start at fixed defaults: id, traceId,
 * batteryLevel and limit at -1, and the times and refresh rate at 0. The screen loading entry and
 * the slow and frozen frame counts are attached separately from the rest of the trace.
 */
package ai.belmetor.apm.cache.model;

import androidx.annotation.Nullable;

/**
 * One UI trace as stored. The flags record how far the trace got: 1 once it was written to the
 * cache, 4 once it was finalized for its session. A limit of -1 means no battery limit was seen.
 */
public class TraceCacheModel {

    /**
     * The two flags are distinct single bits, so both can be held at once; for example, addFlag(1)
     * then addFlag(4) gives flags 5.
     */
    public static final int FLAG_CACHED = 1;
    public static final int FLAG_FINALIZED = 4;

    private int flags;
    private int slowFramesCount;
    private int frozenFramesCount;
    /**
     * Null until setTraceEntry runs; a trace without a measured screen loading keeps it null.
     */
    @Nullable private ScreenLoadingCacheEntry traceEntry;
    /**
     * Both ids are -1 until their setters run.
     */
    private long id = -1;
    private long traceId = -1;
    @Nullable private String sessionId;
    @Nullable private String name;
    @Nullable private String screenTitle;
    @Nullable private String activityClassName;
    @Nullable private String moduleName;
    /**
     * -1 until set, so it can be told apart from a real reading of 0.
     */
    private int batteryLevel = -1;
    /**
     * A boxed Boolean, so null means unknown as well as true or false. lowPowerModeEnabled below
     * has no such third state and defaults to false.
     */
    @Nullable private Boolean powerSaveModeEnabled;
    private boolean lowPowerModeEnabled;
    @Nullable private String screenOrientation;
    /**
     * The times and refresh rate below read 0 when never set.
     */
    private long timeStampMicros = 0;
    private long startTimeMicro = 0;
    private long elapsedTimeMicro = 0;
    private int refreshRate = 0;
    private int limit = -1;
    private boolean userDefined;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTraceId() {
        return traceId;
    }

    public void setTraceId(long traceId) {
        this.traceId = traceId;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getScreenTitle() {
        return screenTitle;
    }

    public void setScreenTitle(@Nullable String screenTitle) {
        this.screenTitle = screenTitle;
    }

    @Nullable
    public String getActivityClassName() {
        return activityClassName;
    }

    public void setActivityClassName(@Nullable String activityClassName) {
        this.activityClassName = activityClassName;
    }

    @Nullable
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(@Nullable String moduleName) {
        this.moduleName = moduleName;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Nullable
    public Boolean getPowerSaveModeEnabled() {
        return powerSaveModeEnabled;
    }

    public void setPowerSaveModeEnabled(@Nullable Boolean powerSaveModeEnabled) {
        this.powerSaveModeEnabled = powerSaveModeEnabled;
    }

    public boolean isLowPowerModeEnabled() {
        return lowPowerModeEnabled;
    }

    public void setLowPowerModeEnabled(boolean lowPowerModeEnabled) {
        this.lowPowerModeEnabled = lowPowerModeEnabled;
    }

    @Nullable
    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(@Nullable String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public long getTimeStampMicros() {
        return timeStampMicros;
    }

    public void setTimeStampMicros(long timeStampMicros) {
        this.timeStampMicros = timeStampMicros;
    }

    public long getStartTimeMicro() {
        return startTimeMicro;
    }

    public void setStartTimeMicro(long startTimeMicro) {
        this.startTimeMicro = startTimeMicro;
    }

    public long getElapsedTimeMicro() {
        return elapsedTimeMicro;
    }

    public void setElapsedTimeMicro(long elapsedTimeMicro) {
        this.elapsedTimeMicro = elapsedTimeMicro;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isUserDefined() {
        return userDefined;
    }

    public void setUserDefined(boolean userDefined) {
        this.userDefined = userDefined;
    }

    /** The screen loading measured for this trace, if any. */
    @Nullable
    public ScreenLoadingCacheEntry getTraceEntry() {
        return traceEntry;
    }

    public void setTraceEntry(@Nullable ScreenLoadingCacheEntry traceEntry) {
        this.traceEntry = traceEntry;
    }

    /** Slow frames rendered while the trace ran. */
    public int getSlowFramesCount() {
        return slowFramesCount;
    }

    public void setSlowFramesCount(int slowFramesCount) {
        this.slowFramesCount = slowFramesCount;
    }

    /** Frozen frames rendered while the trace ran. */
    public int getFrozenFramesCount() {
        return frozenFramesCount;
    }

    public void setFrozenFramesCount(int frozenFramesCount) {
        this.frozenFramesCount = frozenFramesCount;
    }

    /**
     * ORs the bits in. With flags 1, addFlag(4) gives 5, and adding 1 again leaves 5.
     */
    public void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * True only when every bit of flag is set. With flags 5, hasFlag(4) and hasFlag(5) are true
     * and hasFlag(2) is false. hasFlag(0) is always true.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Replaces every bit at once; unlike addFlag, it can clear FLAG_CACHED or FLAG_FINALIZED.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }
}
