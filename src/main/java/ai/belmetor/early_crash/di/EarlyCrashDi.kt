/*
 * Builds each early-crash part lazily, once, and wires them together. The uploader gets the same
 * cache instance that the sync reads, so deleting after an upload removes exactly the file that
 * was read. syncOperation walks the cached crash ids one by one, reading them through the
 * single-thread cache executor and uploading them on the upload executor. It waits for each upload
 * before moving on to the next.
 */
package ai.belmetor.early_crash.di

import ai.belmetor.commons.logging.runOrReportError
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.early_crash.caching.CacheHandler
import ai.belmetor.early_crash.caching.EarlyCrashDirectory
import ai.belmetor.early_crash.caching.EarlyCrashFileCache
import ai.belmetor.early_crash.configurations.ConfigurationProvider
import ai.belmetor.early_crash.configurations.EarlyCrashConfigManager
import ai.belmetor.early_crash.configurations.EarlyCrashConfigParser
import ai.belmetor.early_crash.configurations.EarlyCrashPersistence
import ai.belmetor.early_crash.model.EarlyCrashReport
import ai.belmetor.early_crash.model.EarlyCrashReportMapper
import ai.belmetor.early_crash.network.CrashUploader
import ai.belmetor.early_crash.threading.EarlyCrashExecutors
import ai.belmetor.library.Belmetor
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkv2.NetworkManager
import org.json.JSONObject

/**
 * The early-crash parts, each made once. Crashes are cached under the app's files directory, so
 * they are found before the SDK starts.
 */
internal object EarlyCrashDi {
    /**
     * The persistence and the crash module's configurations are only fetched on first use of the
     * provider.
     */
    private val configurationProvider by lazy {
        EarlyCrashConfigManager(EarlyCrashPersistence(Belmetor.getApplicationContext()), CrashLocator.getConfigurations())
    }
    private val configurationHandler by lazy { EarlyCrashConfigParser(configurationProvider) }
    private val cacheHandler by lazy {
        EarlyCrashFileCache(EarlyCrashDirectory.EarlyCrashDirectoryFactory(Belmetor::getApplicationContext) { it.filesDir })
    }
    private val mapper by lazy { EarlyCrashReportMapper() }
    /**
     * The shared cacheHandler lets the runnable returned by upload delete the crash from the same
     * cache that syncOperation lists.
     */
    private val uploader by lazy { CrashUploader(NetworkManager(), cacheHandler) }

    fun configurationProvider(): ConfigurationProvider = configurationProvider

    fun configurationHandler(): EarlyCrashConfigParser = configurationHandler

    fun cacheHandler(): CacheHandler = cacheHandler

    fun mapper(): Mapper<EarlyCrashReport, JSONObject> = mapper

    fun uploader(): CrashUploader = uploader

    /**
     * Uploads every cached early crash; each one the backend took is dropped from the cache, the
     * others stay for the next sync.
     */
    fun syncOperation(): () -> Unit = {
        val cache = cacheHandler()
        val exec = EarlyCrashExecutors.cacheExecutor()
        cache.getCrashFiles(exec).forEach { id ->
            runCatching {
                // A crash that reads as null is skipped and stays cached. get() waits for the
                // upload; a refused upload throws and is caught, so the file stays. run() deletes
                // the copy through the cache executor.
                cache.readCrash(id, exec)?.let { json ->
                    uploader().upload(id, json, EarlyCrashExecutors.uploadExecutor(), exec).get().run()
                }
            }.runOrReportError("Failed to sync early crash $id")
        }
    }
}
