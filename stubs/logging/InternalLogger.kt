// Stand-in for the telemetry library's internal logger (not served as a jar).
package logging

interface InternalLogger {
    fun log(message: String, throwable: Throwable?)
}
