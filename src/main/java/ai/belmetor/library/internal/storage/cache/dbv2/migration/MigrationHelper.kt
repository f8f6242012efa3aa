package ai.belmetor.library.internal.storage.cache.dbv2.migration

/**
 * Brings a database of [oldVersion] up to the version this helper stands for.
 */
internal interface MigrationHelper {
    fun migrate(oldVersion: Int)
}
