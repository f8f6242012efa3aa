/*
 * Builds the v3 session objects on first use and hands the same instances to every caller. The one
 * SessionCache is given out both as the sync listener and as the cache manager. The sync job gets
 * that same cache too, along with the sync result bus that getSyncResultEventBus returns. As a
 * result, all of them share one readyIds set and one bus.
 */
package ai.belmetor.library.sessionV3.di

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.sessionV3.cache.SessionCache
import ai.belmetor.library.sessionV3.cache.SessionCacheManager
import ai.belmetor.library.sessionV3.cache.SessionFeaturesFlagsCache
import ai.belmetor.library.sessionV3.cache.SessionFeaturesFlagsCacheManager
import ai.belmetor.library.sessionV3.configurations.SessionConfigurations
import ai.belmetor.library.sessionV3.configurations.SessionConfigurationsImpl
import ai.belmetor.library.sessionV3.configurations.SessionRatingConfigurations
import ai.belmetor.library.sessionV3.providers.AppForegroundChecker
import ai.belmetor.library.sessionV3.providers.BackgroundStateProvider
import ai.belmetor.library.sessionV3.providers.SessionDataProvider
import ai.belmetor.library.sessionV3.providers.SessionDataProviderImpl
import ai.belmetor.library.sessionV3.ratingDialogDetection.PlayStoreRatingDialogDetector
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogDetector
import ai.belmetor.library.sessionV3.sync.SessionSyncJob
import ai.belmetor.library.sessionV3.sync.SessionSyncListener2
import ai.belmetor.library.util.threading.PoolProvider
import java.util.concurrent.Executor
import kotlin.random.Random

/**
 * The v3 sessions' dependencies.
 */
object SessionDependencies {
    @JvmStatic
    val networkManager: INetworkManager by lazy { NetworkManager() }

    internal val sessionDataProvider: SessionDataProvider get() = SessionDataProviderImpl

    internal val ratingDialogDetector: RatingDialogDetector by lazy {
        PlayStoreRatingDialogDetector(SessionRatingConfigurations)
    }

    /**
     * The lambda defers IBGDbManager.getInstance() to each database call instead of fetching it
     * when the cache is built.
     */
    private val sessionCache: SessionCache by lazy { SessionCache { IBGDbManager.getInstance() } }

    private val syncResultEventBus by lazy { V3SessionSyncResultEventBus() }

    private val syncJob: SessionSyncJob by lazy {
        // The network manager is passed as a lambda, so building the job does not create it.
        SessionSyncJob(sessionCache, { networkManager }, syncResultEventBus)
    }

    private val featuresFlagsCache: SessionFeaturesFlagsCacheManager by lazy {
        SessionFeaturesFlagsCache(FeaturesFlagServiceLocator.getFeatureFlagsManager(), IBGDbManager.getInstance())
    }

    internal fun ratingDialogDetector(): RatingDialogDetector = ratingDialogDetector

    internal fun backgroundStateProvider(): BackgroundStateProvider = AppForegroundChecker

    internal fun sessionCache(): SessionSyncListener2 = sessionCache

    internal fun getSessionCacheManager(): SessionCacheManager = sessionCache

    internal fun sessionConfigurations(): SessionConfigurations = SessionConfigurationsImpl

    internal fun featuresFlagsCache(): SessionFeaturesFlagsCacheManager = featuresFlagsCache

    internal fun getSyncResultEventBus(): V3SessionSyncResultEventBus = syncResultEventBus

    /**
     * Asks PoolProvider for the executor named v3-session-sync on each call.
     */
    internal fun executor(): Executor = PoolProvider.getSingleThreadExecutor("v3-session-sync")

    internal fun networkJob(): InstabugNetworkJob = syncJob

    /**
     * Whether a new session records a replay, drawn against the sampling rate (percent) that
     * session replay's settings give.
     */
    object SessionSampling {
        @Volatile
        @JvmStatic
        var srSamplingRate: Int = 0

        @JvmStatic
        fun isSrEnabled(): Boolean = Random.nextInt(100) < srSamplingRate
    }
}
