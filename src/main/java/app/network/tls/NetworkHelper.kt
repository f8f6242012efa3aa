package app.network.tls

import app.network.BaseNetworkHelper
import app.network.TlsConnectionFactory
import app.network.request.Request
import app.state.Log2
import java.io.IOException
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sends requests through httpClientFactory on a background scope. An I/O error or a 5xx answer is
 * retried up to maxRetries times, waiting retryDelay * backoffMultiplier^n plus up to jitter of
 * that; the last answer, or status 0 with the error text, goes to the request's callback.
 */
class NetworkHelper(
    private val config: RetryConfig,
    httpClientFactory: HttpClientFactory,
) : BaseNetworkHelper() {

    private val connector = TlsConnectionFactory(httpClientFactory, config.timeoutMs)

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun enqueue(request: Request) {
        scope.launch {
            val response = send(request)
            request.callback?.onResponse(request, response)
        }
    }

    private suspend fun send(request: Request): NetworkResponse {
        var attempt = 0
        while (true) {
            val response = try {
                connector.execute(request)
            } catch (e: IOException) {
                Log2.d(TAG, "request to ${request.url} failed: $e", e, false)
                NetworkResponse(0, e.toString())
            }
            if (response.statusCode in 1..499 || attempt >= config.maxRetries) return response
            val wait = config.retryDelay * config.backoffMultiplier.toDouble().pow(attempt)
            delay((wait * (1 + Random.nextFloat() * config.jitter)).toLong())
            attempt++
        }
    }

    private companion object {
        const val TAG = "NetworkHelper"
    }
}
