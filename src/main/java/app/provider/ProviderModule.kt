package app.provider

import clock.TimeProvider
import network.ApiClient
import repository.CacheClient
import repository.ConfigRepository
import storage.DataStorage

/**
 * Provides the data source and storages that the factories of this package hand out.
 */
object ProviderModule {
    fun provideDataSource(): DataSource = DataProvider()

    fun provideDataBlockStorage(dataSource: DataSource, dataStorage: DataStorage): DataBlockStorage =
        DataBlockStorage(dataSource, dataStorage)

    fun provideDataStorage(
        configRepository: ConfigRepository,
        cacheClient: CacheClient,
        httpClient: ApiClient,
        timeProvider: TimeProvider
    ): DataStorage = DataStorage(configRepository, cacheClient, httpClient, timeProvider)
}
