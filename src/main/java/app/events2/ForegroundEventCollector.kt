package app.events2

import android.content.Context
import android.view.GestureDetector
import app.state.ConnectivityObserver
import app.state.ForegroundMonitor
import kotlinx.coroutines.flow.MutableStateFlow

class ForegroundEventCollector(
    applicationContext: Context,
    private val foregroundMonitor: ForegroundMonitor,
    private val config: GestureEventDetectorConfig,
    private val collectStrategy: CollectStrategy,
    private val ioEventFlow: nn.y<Any?>,
) : GestureDetector.SimpleOnGestureListener(),
    NsdPlugin,
    ConnectivityObserver {
    /**
     * LazyCollectorInit runs on first access only, not while this collector is being constructed.
     */
    private val lazyCollector: Lazy<*> =
        lazy(LazyCollectorInit(applicationContext, this))
    /**
     * Starts as an empty list and is exposed only through state2.
     */
    private val state = MutableStateFlow<List<Any?>>(emptyList())

    override val state2: nn.f<List<Any?>>
        get() = state

    override fun start() {
        val backgroundEvents =
            nn.h.O(nn.h.E(EventBatchCollector(this)), GestureListUpdater(this))
        nn.h.J(backgroundEvents, CoroutineScopes.mainScope)
    }

    companion object {
        const val initialValue = 0
    }
}
