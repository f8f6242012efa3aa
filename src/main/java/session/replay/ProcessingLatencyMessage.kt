/*
 * Lazily builds a log line reporting processing latency in milliseconds.
 */
package session.replay

internal class ProcessingLatencyMessage(private val latencyMs: Long) : () -> String {
    override fun invoke(): String =
        "Processing latency: $latencyMs ms"
}
