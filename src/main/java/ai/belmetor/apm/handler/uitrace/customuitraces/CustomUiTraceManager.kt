package ai.belmetor.apm.handler.uitrace.customuitraces

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData
import android.app.Activity
import android.os.Looper

/** The app's custom UI traces: one runs at a time, on the main thread. */
interface CustomUiTraceManager {
    fun startUiTrace(name: String, activity: Activity, looper: Looper?)

    /** Ends the running trace; [data] is the rendering a cross-platform SDK measured, if any. */
    fun endUiTrace(activity: Activity, looper: Looper?, data: BelmetorScreenRenderingData?)

    fun getCurrentUiTrace(): TraceCacheModel?
}
