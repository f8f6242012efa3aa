// Stand-in for the telemetry library's event kind (not served as a jar).
package storage

enum class EventType { DEFAULT, CRASH }
