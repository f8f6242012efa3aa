package ai.belmetor.library.logscollection

/**
 * Runs once every watcher of the collected data has consented, to clear the data they have sent.
 */
internal fun interface LogsCollector {
    operator fun invoke()
}
