/*
 * Manages stored feature flags by pushing every operation onto one named queue of an ordered
 * executor, so adds, deletes, trims and reads run one at a time in call order. Each task reads the
 * mode from the configs provider when it runs, not when it is queued; mode 0 turns every operation
 * into a debug log. Writes return at once, while getFlags blocks until its queued read finishes.
 */
package ai.belmetor.library.featuresflags.managers

import ai.belmetor.library.featuresflags.caching.FeatureFlagsCache
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsProvider
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.util.extenstions.logDebug
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.threading.OrderedExecutorService

internal class FeatureFlagsManagerImpl(
    private val configsProvider: FeatureFlagsConfigsProvider,
    private val featuresFlagDBManager: FeatureFlagsCache,
    private val executor: OrderedExecutorService
) : FeatureFlagsManager {

    companion object {
        /**
         * The shared queue key that keeps all flag operations sequential.
         */
        private const val FEATURES_FLAGS_EXECUTOR = "ff_executor" // feature flags executor
    }

    override fun addFlags(vararg belmetorFeatureFlags: BelmetorFeatureFlag) {
        executor.execute(FEATURES_FLAGS_EXECUTOR) {
            addFlagsInternal(belmetorFeatureFlags)
        }
    }

    override fun addFlagKeys(vararg featuresFlags: String) {
        executor.execute(FEATURES_FLAGS_EXECUTOR) {
            addFlagKeysInternal(featuresFlags)
        }
    }

    override fun trimStore() {
        executor.execute(FEATURES_FLAGS_EXECUTOR) {
            trimStoreInternal()
        }
    }

    override fun clearAll() {
        executor.execute(FEATURES_FLAGS_EXECUTOR) {
            clearAllInternal()
        }
    }

    override fun getFlags(time: Float): List<BelmetorFeatureFlag>? {
        // Blocks the calling thread until every earlier queued task and this read have run.
        return executor.submit(FEATURES_FLAGS_EXECUTOR) {
            getFlagsInternal(time)
        }.get()
    }

    private fun addFlagsInternal(belmetorFeatureFlags: Array<out BelmetorFeatureFlag>) {

        when (configsProvider.mode) {
            // mode 0 means feature flags are disabled
            0 -> "Feature flags mode is disabled from BE".logDebug()
            else -> {
                // Flags are deduplicated through toSet, so two equal flags are checked and stored
                // once.
                val mChangedFeatureFlags = arrayListOf<BelmetorFeatureFlag>()
                // Read per call; with the default 70, a key of 71 characters after trimming is
                // rejected, while " abc " passes as "abc". A null value counts as length 0.
                val maxKeyValLength = configsProvider.charLimit // max key/value length

                // duplicated flags are handled once
                for (flag in belmetorFeatureFlags.toSet()) {

                    // here we check that the key/value does not exceed the allowed characters limit
                    if (flag.key.trim().length > maxKeyValLength || (flag.value?.trim()?.length ?: 0) > maxKeyValLength) {

                        // hence discard this value and continue the iteration
                        val reportBuilder = "Feature Flag %1s wasn’t added." +
                                " Max allowed key/value characters limit is %d characters."
                        // The length check runs before the empty-key check, so a whitespace-only
                        // key passes here and is then rejected as empty.
                        val errorMessage = String.format(
                            reportBuilder,
                            flag.key,
                            maxKeyValLength
                        )
                        errorMessage.logError()
                        // Skips only this flag; the others in the same call are still processed.
                        continue
                    }

                    // if and else to avoid sending BelmetorFeatureFlag with empty keys
                    if (flag.key.trim().isEmpty()) {
                        "Feature Flag with empty key wasn’t added.".logError()
                    } else {
                        // Stores trimmed copies, so the saved keys match the trimmed keys that
                        // addFlagKeys later deletes by.
                        mChangedFeatureFlags.add(
                            flag.copy(
                                key = flag.key.trim(),
                                value = flag.value?.trim()
                            )
                        )
                    }
                }

                // When every flag was rejected, the cache is neither written nor trimmed.
                mChangedFeatureFlags.takeIf {
                    it.isNotEmpty()
                }?.run {

                    featuresFlagDBManager.insert(*toTypedArray())
                    // Trims right after the insert, so the new rows count against storeLimit at
                    // once.
                    featuresFlagDBManager.trimToLimit(configsProvider.storeLimit)
                }
            }
        }
    }

    private fun addFlagKeysInternal(featuresFlags: Array<out String>) {

        when (configsProvider.mode) {
            0 -> "Feature flags mode is disabled from BE".logDebug()
            else -> {
                // Keys are trimmed the same way as in addFlagsInternal, so " abc " deletes the
                // flag stored as "abc".
                val arraylistOfFlags = featuresFlags.map {
                    it.trim()
                }
                featuresFlagDBManager.deleteByKeys(arraylistOfFlags)
            }
        }
    }

    private fun trimStoreInternal() {

        when (configsProvider.mode) {
            0 -> "Feature flags mode is disabled from BE".logDebug()
            else -> {
                // Uses the storeLimit current when the task runs, e.g. a new limit just written by
                // the configs handler.
                featuresFlagDBManager.trimToLimit(configsProvider.storeLimit)
            }
        }
    }

    private fun clearAllInternal() {
        when (configsProvider.mode) {
            0 -> "Feature flags mode is disabled from BE".logDebug()
            else -> {
                // Runs only when mode is not 0; in mode 0 it only logs, like the other operations.
                featuresFlagDBManager.deleteAll()
            }
        }
    }

    private fun getFlagsInternal(time: Float): List<BelmetorFeatureFlag>? {
        var dbResponse: List<BelmetorFeatureFlag>? = null

        if (configsProvider.mode != 0) {
            // In mode 0 the result stays null, not an empty list, so callers must handle null.
            dbResponse = featuresFlagDBManager.fetchFlags(time)
        }else{
            "Feature flags mode is disabled from BE".logDebug()
        }
        return dbResponse
    }
}
