package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanSelector
import java.util.concurrent.Future

/**
 * A store of the data hub: it keeps its logs in batch files under the launch directory.
 */
internal interface DataStore<T> {
    fun initialize(directory: SpanDirectory): Future<*>
    fun cleanse(): Future<*>
    fun storeLog(log: T)
    fun fetchData(aggregator: DataAggregator<*>, spanSelector: SpanSelector<HubDirectory, Directory?>): Future<*>
    fun clear()
    fun shutdown(): Future<*>
}

internal typealias LogStore = DataStore<Log2>
