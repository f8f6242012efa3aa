/*
 * Discards any throwable it receives. ContinuationResultCallbackAlt passes it as its cancellation
 * handler.
 */
package app.state

object ThrowableIgnorerAlt : (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {}
}
