/*
 * Lazily builds and caches the feature-flag objects, wiring each getter's result into the next.
 * The configs handler needs the manager and the provider, and the manager needs the provider and
 * the database cache. Instances are held only through weak references, so once no caller keeps one
 * alive, the next call builds a fresh one. The getters are synchronized; a getter that calls
 * another one re-enters the same lock.
 */
package ai.belmetor.library.featuresflags.di

import ai.belmetor.library.featuresflags.caching.FeatureFlagsCache
import ai.belmetor.library.featuresflags.caching.FeatureFlagsDbCache
import ai.belmetor.library.featuresflags.configs.CorePrefFeatureFlagsConfigsProvider
import ai.belmetor.library.featuresflags.configs.FeatureFlagConfigs
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsHandlerImpl
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsProvider
import ai.belmetor.library.featuresflags.managers.FeatureFlagsManager
import ai.belmetor.library.featuresflags.managers.FeatureFlagsManagerImpl
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.util.threading.PoolProvider
import java.lang.ref.WeakReference

internal object FeaturesFlagServiceLocator {

    /**
     * Keyed by the KClass string of the interface each getter returns; a null or cleared reference
     * counts as missing.
     */
    private val featureFlagObjectMap: MutableMap<String, WeakReference<Any>?> = mutableMapOf()

    @JvmStatic
    @Synchronized
    fun getFeatureFlagsManager(): FeatureFlagsManager {
        // Uses the interface name, not the implementation name, so the lookup key stays the same
        // whatever class is stored.
        val identifier = FeatureFlagsManager::class.toString()

        return getIfKeyRefExist(identifier)?.let {
            it as FeatureFlagsManager
        } ?: run {
            FeatureFlagsManagerImpl(
                configsProvider = getFeaturesFlagsConfigsProvider(),
                featuresFlagDBManager = getFeaturesFlagDBManager(),
                executor = PoolProvider.getInstance().orderedExecutor
            ).also {
                saveRefValues(identifier, it)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun getFeaturesFlagDBManager(): FeatureFlagsCache {
        val identifier = FeatureFlagsCache::class.toString()

        return getIfKeyRefExist(identifier)?.let {
            // The cached object is cast to the concrete FeatureFlagsDbCache, although the getter
            // only promises FeatureFlagsCache.
            it as FeatureFlagsDbCache
        } ?: run {
            FeatureFlagsDbCache(
                database = try {
                    IBGDbManager.getInstance()
                } catch (e: Exception) {
                    null
                }
            ).also {
                saveRefValues(identifier, it)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun getFeaturesFlagsConfigsHandler(): FeatureFlagConfigs {
        val identifier = FeatureFlagConfigs::class.toString()

        return getIfKeyRefExist(identifier)?.let {
            it as FeatureFlagConfigs
        } ?: run {
            // Building the handler also resolves the shared provider and manager, creating them
            // first if nothing holds them.
            FeatureFlagsConfigsHandlerImpl(
                featureFlagsConfigsProvider = getFeaturesFlagsConfigsProvider(),
                featureFlagsManager = getFeatureFlagsManager()
            ).also {
                saveRefValues(identifier, it)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun getFeaturesFlagsConfigsProvider(): FeatureFlagsConfigsProvider {
        val identifier = FeatureFlagsConfigsProvider::class.toString()

        return getIfKeyRefExist(identifier)?.let {
            it as FeatureFlagsConfigsProvider
        } ?: run {
            CorePrefFeatureFlagsConfigsProvider().also {
                saveRefValues(identifier, it)
            }
        }
    }

    private fun getIfKeyRefExist(identifier: String): Any? {
        // Returns null both when the key was never stored and when its object has already been
        // collected.
        return featureFlagObjectMap[identifier]?.get()
    }

    private fun saveRefValues(identifier: String, obj: Any) {
        // Overwrites any earlier reference under the same key, including a cleared one.
        featureFlagObjectMap[identifier] = WeakReference(obj)
    }

    fun reset() {
        // Locks the class object, the same monitor that the @Synchronized static getters use, so a
        // reset cannot interleave with a lookup.
        synchronized(FeaturesFlagServiceLocator::class.java) {
            featureFlagObjectMap.clear()
        }
    }
}
