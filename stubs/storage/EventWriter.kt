// Stand-in for the telemetry library's event writer type (not served as a jar).
package storage

interface EventWriter<T : Any> {
    fun write(writer: RequestWriter, element: T, eventType: EventType): Boolean
}
