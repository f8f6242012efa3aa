/*
 * Hands the network response to the waiting continuation. A cancellation cause that arrives with
 * the resume is passed to ThrowableIgnorerAlt, which discards it.
 */
package app.state

import app.network.request.Request
import app.network.tls.NetworkResponse
import app.network.tls.ResponseCallback
import kotlinx.coroutines.CancellableContinuation

class ContinuationResultCallbackAlt(private val continuation: CancellableContinuation<NetworkResponse>) : ResponseCallback {

  override fun onResponse(request: Request, result: NetworkResponse) {
    continuation.resume(result, ThrowableIgnorerAlt)
  }
}
