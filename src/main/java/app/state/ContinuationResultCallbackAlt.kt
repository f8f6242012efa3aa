package app.state

import app.network.tls.NetworkResponse
import app.network.tls.ResponseCallback
import app.network.tls.TlsRequest
import kotlinx.coroutines.CancellableContinuation

class ContinuationResultCallbackAlt(private val continuation: CancellableContinuation<NetworkResponse>) : ResponseCallback {

  override fun onResponse(request: TlsRequest, result: NetworkResponse) {
    // A result arriving after cancellation is dropped, and its cause goes to ThrowableIgnorerAlt.
    continuation.resume(result, ThrowableIgnorerAlt)
  }
}
