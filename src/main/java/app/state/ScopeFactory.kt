package app.state

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

object ScopeFactory {
  /**
   * A scope that runs its coroutines one at a time on a single thread named [name].
   */
  @JvmStatic
  fun create(name: String, job: Job = SupervisorJob()): CoroutineScope =
    CoroutineScope(
      Executors.newSingleThreadExecutor(NamedThreadFactory(name)).asCoroutineDispatcher() +
        job + SdkExceptionHandler()
    )
}
