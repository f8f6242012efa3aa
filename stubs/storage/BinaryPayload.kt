// Stand-in for the telemetry library's raw event (not served as a jar).
package storage

class BinaryPayload(val data: ByteArray)
