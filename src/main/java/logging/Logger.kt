package logging

/**
 * A logger with a minimum [logMode]; messages below it are dropped by the implementation.
 */
interface Logger {
    /** Levels in rising order; a logger logs its own mode and everything above it. */
    enum class LogMode {
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    val logMode: LogMode

    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun error(message: String)
}
