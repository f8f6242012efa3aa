package app.network.tls

/**
 * How NetworkHelper times and retries requests.
 */
interface RetryConfig {
    val timeoutMs: Int

    val maxRetries: Int

    val backoffMultiplier: Int

    val retryDelay: Long

    val jitter: Float
}
