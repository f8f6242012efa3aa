package app.events2

import android.content.Context
import android.view.GestureDetector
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
    private val config: GestureEventDetectorConfig,
    private val collectStrategy: CollectStrategy,
    private val ioEventFlow: MutableSharedFlow<Any?>,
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

    override val state2: Flow<List<Any?>>
        get() = state

    override fun start() {
        val backgroundEvents =
            flow(EventBatchCollector(this)).onEach(GestureListUpdater(this))
        backgroundEvents.launchIn(CoroutineScopes.mainScope)
    }

    companion object {
        const val initialValue = 0
    }
}
