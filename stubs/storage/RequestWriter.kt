// Stand-in for the telemetry library's batch writer (not served as a jar).
package storage

interface RequestWriter {
    fun write(payload: BinaryPayload, metadata: ByteArray?, eventType: EventType): Boolean
}
