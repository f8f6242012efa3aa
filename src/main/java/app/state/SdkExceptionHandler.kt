package app.state

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Logs and reports uncaught coroutine failures instead of letting them crash the app.
 */
class SdkExceptionHandler :
  AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    Log2.error("SdkCoroutine", "Uncaught exception in coroutine", exception, true)
  }
}
