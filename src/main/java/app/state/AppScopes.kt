package app.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppScopes {
  @JvmStatic
  val defaultScope: CoroutineScope =
    CoroutineScope(Dispatchers.Default + SupervisorJob() + SdkExceptionHandler())

  /**
   * A new single-thread scope, so its coroutines run in order.
   */
  @JvmStatic
  fun serialScope(tag: String): CoroutineScope = ScopeFactory.create(tag)
}
