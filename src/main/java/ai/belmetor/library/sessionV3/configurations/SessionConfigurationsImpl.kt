/*
 * Each getter and setter reads or writes one preference through a corePref delegate, under the key
 * string shown. Until a setter runs, its getter returns the value passed to corePref.
 * isSessionActive and isSessionEnabled read the same preference, so setSessionEnabled(false) makes
 * both false.
 */
package ai.belmetor.library.sessionV3.configurations

import ai.belmetor.library.internal.sharedpreferences.corePref

/**
 * The v3 session settings, kept in the core preferences. Sessions are on unless the backend turns
 * them off.
 */
internal object SessionConfigurationsImpl : SessionConfigurations {
    /**
     * Counts and times start at 0. The session flag starts at true, and the crash and last flags
     * start at false.
     */
    private var sessionCountPref: Int by corePref("ib_v3_session_count", 0)
    private var sessionTimePref: Long by corePref("ib_v3_session_time", 0L)
    private var sessionEnabledPref: Boolean by corePref("ib_v3_session_enabled", true)
    private var crashCountPref: Int by corePref("ib_v3_crash_count", 0)
    private var crashTimePref: Long by corePref("ib_v3_crash_time", 0L)
    private var crashEnabledPref: Boolean by corePref("ib_v3_crash_enabled", false)
    private var lastCountPref: Int by corePref("ib_v3_last_count", 0)
    private var lastTimePref: Long by corePref("ib_v3_last_time", 0L)
    private var lastEnabledPref: Boolean by corePref("ib_v3_last_enabled", false)
    private var occurrencesPref: Int by corePref("ib_v3_occurrences", 0)
    private var sessionCountLimitPref: Int by corePref("ib_v3_session_count_limit", 0)

    override fun setSessionCount(newCount: Int) { sessionCountPref = newCount }
    override fun setSessionTime(newTime: Long) { sessionTimePref = newTime }
    override fun setSessionEnabled(isEnabled: Boolean) { sessionEnabledPref = isEnabled }
    override fun isSessionEnabled(): Boolean = sessionEnabledPref
    override fun getCrashCount(): Int = crashCountPref
    override fun setCrashCount(crashCount: Int) { crashCountPref = crashCount }
    override fun setCrashTime(crashTime: Long) { crashTimePref = crashTime }
    override fun setCrashEnabled(isEnabled: Boolean) { crashEnabledPref = isEnabled }
    override fun getCrashTime(): Long = crashTimePref
    override fun setLastCount(count: Int) { lastCountPref = count }
    override fun setLastTime(lastTime: Long) { lastTimePref = lastTime }
    override fun setLastEnabled(isEnabled: Boolean) { lastEnabledPref = isEnabled }
    override fun setOccurrences(occurrences: Int) { occurrencesPref = occurrences }
    override fun isLastEnabled(): Boolean = lastEnabledPref
    override fun getSessionCount(): Int = sessionCountPref
    override fun setSessionCountLimit(sessionCountLimit: Int) { sessionCountLimitPref = sessionCountLimit }
    override fun getSessionTime(): Long = sessionTimePref
    /**
     * This reads the same preference as isSessionEnabled, and no separate active state is stored.
     */
    override fun isSessionActive(): Boolean = sessionEnabledPref
    override fun getOccurrences(): Int = occurrencesPref
    override fun getLastTime(): Long = lastTimePref
}
