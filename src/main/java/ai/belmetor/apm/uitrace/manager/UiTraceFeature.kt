package ai.belmetor.apm.uitrace.manager

import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData

/**
 * The UI traces feature: follows the configuration, and takes the screens a cross-platform SDK
 * reports.
 */
interface UiTraceFeature {
    /** Starts or stops the automatic UI traces as the configuration says. */
    fun onFeatureStateChanged()

    fun initializeAsync()

    fun initialize()

    /** Registers the activity callbacks whatever the configuration says. */
    fun initializeSkipConfigCheck()

    fun endAllUiTraces()

    /** A cross-platform screen started. */
    fun startTrace(traceName: String, timeStampMicros: Long, startTimeMicro: Long)

    /** A cross-platform screen changed to the next one. */
    fun endTrace(traceName: String, timeStampMicros: Long, startTimeMicro: Long)

    /** The current cross-platform screen ended with the rendering data it measured. */
    fun onScreenRenderingData(screenRenderingData: BelmetorScreenRenderingData, timeMicros: Long)
}
