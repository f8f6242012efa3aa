package app.events2

import android.content.Context
import app.state.ForegroundMonitor
import app.state.toIntArray
import app.state.toStringArray
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject

/**
 * 手势跟踪器创建工厂
 */
object GestureTrackerFactory {

    /**
     * 创建手势跟踪器
     */
    fun create(context: Context): ForegroundEventCollector? {
        // Without the gestures resource no tracker is built and callers get null.
        val gesturesProperties = ResourceReader.read("app/gestures") ?: return null

        // A missing detectorProps object leaves every threshold below at its default.
        val detectorProperties =
            gesturesProperties.findValue("detectorProps", JSONObject::class.java)

        // Defaults are 30 s max duration, 10 items, 5 s collect interval and 15 s sleep.
        val emitThresholdMaxDurationInSec =
            detectorProperties?.optLong("emitThresholdMaxDurationSeconds", 30L) ?: 30L
        val emitThresholdMaxItemsSize =
            detectorProperties?.optInt("emitThresholdMaxItemsSize", 10) ?: 10
        val collectTimeoutInSec =
            detectorProperties?.optLong("collectIntervalSeconds", 5L) ?: 5L
        val collectSleepTimeoutInSec =
            detectorProperties?.optLong("collectSleepDurationSeconds", 15L) ?: 15L

        // The collect and sleep intervals feed both this config and the CollectStrategy below, so
        // they always match.
        val collector = GestureEventDetectorConfig(
            emitThresholdMaxDurationInSec,
            emitThresholdMaxItemsSize,
            collectTimeoutInSec,
            collectSleepTimeoutInSec,
            /* motionEventParams = */
            gesturesProperties.findValue("motionEvent", JSONObject::class.java)?.let { details ->
                val gestureTypes =
                    details.optJSONArray("gestureTypes")
                val sources = details.optJSONArray("sources")
                val toolTypes = details.optJSONArray("toolTypes")
                val classifications =
                    details.optJSONArray("classifications")
                val deviceKeys = details.optJSONArray("deviceKeys")
                IntArrayBundle(
                    /* gestureTypes = */
                    gestureTypes?.toIntArray(),
                    /* sources = */
                    sources?.toIntArray(),
                    /* toolTypes = */
                    toolTypes?.toIntArray(),
                    /* classifications = */
                    classifications?.toIntArray(),
                    /* deviceKeys = */
                    deviceKeys?.toStringArray()
                )
            } ?: IntArrayBundle(
                /* gestureTypes = */
                null,
                /* sources = */
                null,
                /* toolTypes = */
                null,
                /* classifications = */
                null,
                /* deviceKeys = */
                null
            )
        )
        // The application context is kept so the tracker never holds an Activity.
        return ForegroundEventCollector(
            /* appContext = */
            context.applicationContext,
            /* appVisibilityListener = */
            ForegroundMonitor.instance,
            /* collector = */
            collector,
            /* collectStrategy = */
            CollectStrategy(
                /* timeoutInSec = */
                collectTimeoutInSec,
                /* sleepTimeoutInSec = */
                collectSleepTimeoutInSec
            ),
            /* events = */
            MutableSharedFlow(
                /* replay = */
                0,
                /* extraBufferCapacity = */
                20,
                /* onBufferOverflow = */
                BufferOverflow.DROP_LATEST
            )
        )
    }

}
