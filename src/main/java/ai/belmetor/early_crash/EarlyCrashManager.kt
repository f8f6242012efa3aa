package ai.belmetor.early_crash

import ai.belmetor.commons.PluginLifecycle
import ai.belmetor.early_crash.di.EarlyCrashDi
import ai.belmetor.early_crash.threading.EarlyCrashExecutors
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context

/**
 * Reacts to:
 * - `IBGSdkCoreEvent.FeaturesFetched` events by applying the fetched configurations and then
 * refreshing the enablement state.
 * - `IBGSdkCoreEvent.Features.Updated` events by refreshing the enablement state only.
 * - `IBGSdkCoreEvent.NetworkActivated` events by syncing unsent crashes when enabled.
 *
 * All work is posted to a single ordered IO queue.
 */
class EarlyCrashManager : PluginLifecycle {

    /**
     * Only read and written inside postTask blocks, which run one at a time and in order on a
     * single named queue.
     */
    private var isEnabled = false

    // N/A
    override fun onStart() {}

    // N/A
    override fun onStop() {}

    // N/A
    override fun onInit(context: Context) {}

    // N/A
    override fun onRelease() {}

    /**
     * Loads the current enablement state and applies it.
     */
    override fun onAttach(context: Context) {
        postTask {
            isEnabled = EarlyCrashDi.configurationProvider().isEnabled()
            applyEnabled()
        }
    }

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        when (event) {
            // Syncs unsent crashes if the module is enabled
            IBGSdkCoreEvent.NetworkActivated -> {
                postTask {
                    if (isEnabled) {
                        // syncOperation() returns a function, which the second pair of parentheses
                        // invokes.
                        EarlyCrashDi.syncOperation()()
                    }
                }
            }

            // Only refreshes the enablement state
            is IBGSdkCoreEvent.Features.Updated -> {
                postTask { refreshEnabled() }
            }

            // Applies the fetched configurations, then refreshes the enablement state
            is IBGSdkCoreEvent.FeaturesFetched -> {
                postTask {
                    // The fetched configuration is applied first so that refreshEnabled reads the
                    // new values.
                    EarlyCrashDi.configurationHandler().parseConfigurations(event.response)

                    refreshEnabled()
                }
            }

            else -> {}
        }
    }

    private fun postTask(task: () -> Unit) {
        PoolProvider.postOrderedIOTask("early-crashes-lifecycle-op-exec") {
            task()
        }
    }

    private fun refreshEnabled() {
        val current = EarlyCrashDi.configurationProvider().isEnabled()

        // Only a change of the enablement state is acted upon
        if (current != isEnabled) {
            isEnabled = current

            // A switch to enabled only updates the flag. Trimming and syncing happen only in
            // applyEnabled, on attach, or on NetworkActivated.
            if (!isEnabled) {
                EarlyCrashDi.cacheHandler().clearAll(EarlyCrashExecutors.cacheExecutor())
            }
        }
    }

    /**
     * Aligns the module with the current enablement state.
     */
    private fun applyEnabled() {
        if (isEnabled) {
            val cache = EarlyCrashDi.cacheHandler()

            // Pending reports are trimmed to the configured maximum before the sync is started.
            cache.trimTo(EarlyCrashDi.configurationProvider().maxPendingCrashes(), EarlyCrashExecutors.cacheExecutor())

            EarlyCrashDi.syncOperation()()
        } else {
            EarlyCrashDi.cacheHandler().clearAll(EarlyCrashExecutors.cacheExecutor())
        }
    }
}
