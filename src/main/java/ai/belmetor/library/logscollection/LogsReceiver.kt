package ai.belmetor.library.logscollection

/**
 * Takes the logs a [LogsDistributor] hands out; a receiver keeps the kinds of log it stores and
 * passes over the rest.
 */
internal fun interface LogsReceiver {
    operator fun invoke(log: Any?)
}
