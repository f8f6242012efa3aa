package ai.belmetor.library.datahub

import ai.belmetor.library.logscollection.LogsCollector2
import ai.belmetor.library.util.extenstions.runOrLogAndReport

/** Hands each collected log over to the given log store. */
internal class LogStoreCollector(private val logStore: LogStore) : LogsCollector2 {

    /**
     * Store errors are logged and reported, not thrown to the collector's caller.
     */
    override fun invoke(log: Log) {
        runCatching {
            logStore.store(log)
        }.runOrLogAndReport("Error while delegating data to store.")
    }
}
