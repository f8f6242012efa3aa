package ai.belmetor.anr

import ai.belmetor.anr.model.AnrIncident

/**
 * What the ANR watchdog tells its owner.
 */
internal interface AnrListener {
    fun reportAnr(anr: AnrIncident)

    fun stopAnrThread()

    /**
     * The watchdog ended on its own; its owner drops the reference so a later wake starts a new one.
     */
    fun detachThread()
}
