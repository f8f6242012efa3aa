/*
 * Holds the window through a weak reference so the wrapper does not keep it alive.
 * frameDataListener is lateinit and throws if read before assignment, and it is excluded from
 * equality and copy.
 */
package ai.belmetor.apm.screenrendering.models

import ai.belmetor.apm.screenrendering.listeners.FrameDataListener
import android.view.Window
import java.lang.ref.WeakReference

data class ScreenRenderingWrapper(
    val window: WeakReference<Window>,
    var uiTraceId: Long,
    val aggregatedData: BelmetorAggregatedFrameData,
) {
    internal lateinit var frameDataListener: FrameDataListener
}
