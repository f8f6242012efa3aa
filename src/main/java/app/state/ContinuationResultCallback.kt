/*
 * Resumes a suspended coroutine with the network response. If the coroutine was already cancelled,
 * the result is dropped and the cancellation cause goes to ThrowableIgnorer, which does nothing
 * with it.
 */
package app.state

import app.network.request.Request
import app.network.tls.NetworkResponse
import app.network.tls.ResponseCallback
import kotlinx.coroutines.CancellableContinuation

class ContinuationResultCallback(private val continuation: CancellableContinuation<NetworkResponse>) : ResponseCallback {

  override fun onResponse(request: Request, result: NetworkResponse) {
    continuation.resume(result, ThrowableIgnorer)
  }
}
