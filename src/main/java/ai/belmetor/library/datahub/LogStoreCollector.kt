package ai.belmetor.library.datahub

import ai.belmetor.library.logscollection.LogsReceiver
import ai.belmetor.library.util.extenstions.runOrLogAndReport

/** Hands each collected log over to the given log store. */
internal class LogStoreCollector(private val logStore: LogStore) : LogsReceiver {

    /**
     * Store errors are logged and reported, not thrown to the collector's caller.
     */
    override fun invoke(log: Any?) {
        if (log !is Log) return
        runCatching {
            logStore.storeLog(log)
        }.runOrLogAndReport("Error while delegating data to store.")
    }
}
