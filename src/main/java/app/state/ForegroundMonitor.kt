package app.state

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn

/**
 * Follows the app state together with the last activity lifecycle event.
 */
class ForegroundMonitor private constructor() {
  private val started = AtomicBoolean(false)

  /**
   * Emits (StateKey, ActivityLifeCycleEvent) pairs, the latest first. Nothing is emitted before the
   * first activity event.
   */
  fun foregroundFlow(): Flow<Pair<Any, Any>> = flow {
    AppState.lifecycleValue().asFlow().first()
    start()
    emitAll(EventBus.events())
  }

  private fun start() {
    if (!started.compareAndSet(false, true)) return
    val job = StateCollectorJob()
    combine(AppState.stateValue().asFlow(), AppState.lifecycleValue().asFlow()) { state, event ->
      job.collect(state as StateKey, event as ActivityLifeCycleEvent)
    }.launchIn(AppScopes.defaultScope)
  }

  companion object {
    @JvmField
    val instance = ForegroundMonitor()
  }
}
