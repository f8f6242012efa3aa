/*
 * Acts as a gesture listener that turns taps, double taps, long presses, scrolls and flings into
 * event objects on ioEventFlow, and exposes a list state flow. start() forces the lazy collector
 * to initialize, then launches a flow built from EventBatchCollector on the main scope, and
 * GestureListUpdater handles its values.
 */
package app.events2

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import app.state.ConnectivityObserver
import app.state.ForegroundMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ForegroundEventCollector(
    applicationContext: Context,
    private val foregroundMonitor: ForegroundMonitor,
    val config: GestureEventDetectorConfig,
    val collectStrategy: CollectStrategy,
    val ioEventFlow: MutableSharedFlow<Any?>,
) : GestureDetector.SimpleOnGestureListener(),
    NsdPlugin,
    ConnectivityObserver {
    /**
     * Initialized on the first start() call rather than at construction, through LazyCollectorInit
     * with the application context and this collector.
     */
    private val lazyCollector: Lazy<*> =
        lazy(LazyCollectorInit(applicationContext, this))
    /**
     * Starts as an empty list; state2 exposes it only as a read-only Flow.
     */
    private val state = MutableStateFlow<List<Any?>>(emptyList())

    override val state2: Flow<List<Any?>>
        get() = state

    override fun start() {
        lazyCollector.value
        val backgroundEvents =
            flow(EventBatchCollector(this)).onEach(GestureListUpdater(this))
        backgroundEvents.launchIn(CoroutineScopes.mainScope)
    }

    // Each gesture goes to ioEventFlow with a copy of its events, which the system recycles.
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean = ioEventFlow.tryEmit(TapEvent(MotionEvent.obtain(e)))

    /**
     * tryEmit returns false when the shared flow cannot take the value without suspending, and the
     * handler then reports the gesture as not consumed.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean = ioEventFlow.tryEmit(DoubleTapEvent(MotionEvent.obtain(e)))

    override fun onLongPress(e: MotionEvent) {
        // onLongPress returns nothing, so the tryEmit result is dropped here.
        ioEventFlow.tryEmit(LongPressEvent(MotionEvent.obtain(e)))
    }

    /**
     * e1 may be null, so only a present start event is copied; e2 is always copied.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean =
        ioEventFlow.tryEmit(ScrollEvent(e1?.let { MotionEvent.obtain(it) }, MotionEvent.obtain(e2), distanceX, distanceY))

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
        ioEventFlow.tryEmit(FlingEvent(e1?.let { MotionEvent.obtain(it) }, MotionEvent.obtain(e2), velocityX, velocityY))

    companion object {
        const val initialValue = 0
    }
}
