/*
 * Accepts a throwable and does nothing with it. ContinuationResultCallback uses it as a
 * cancellation handler.
 */
package app.state

object ThrowableIgnorer : (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {}
}
