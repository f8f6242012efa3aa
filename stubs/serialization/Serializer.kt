// Stand-in for the telemetry library's model serializer (not served as a jar).
package serialization

interface Serializer<T : Any> {
    fun serialize(model: T): String?
}
