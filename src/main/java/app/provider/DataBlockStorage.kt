package app.provider

import storage.DataStorage

/**
 * Storage for data blocks, with the options its [dataSource] supplies, kept in [dataStorage].
 */
class DataBlockStorage(val dataSource: DataSource, val dataStorage: DataStorage)
