package ai.belmetor.commons.metadata

import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.crash.OnCrashSentCallback
import ai.belmetor.crash.configurations.CrashConfigurations
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.crash.models.CrashMetadata
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider

/**
 * A handling class for the `OnCrashSentCallback` that notify user
 * on a crash being sent using his/her implementation
 */
internal object CrashSentCallbackDispatcher : OnCrashSentCallback {

    /**
     * Looked up on each access, so the configuration current at dispatch time applies.
     */
    private val crashConfig: CrashConfigurations
        get() = CrashLocator.getConfigurations()

    /**
     * notify callback input carrying on its methods to dispatch this callback into user
     * implemented one
     * @param crashMetaData a metadata of sent crash instance
     */
    override fun onCrashSent(crashMetaData: CrashMetadata) {
        // The user callback runs on an IO task, so onCrashSent returns without waiting for it.
        PoolProvider.postIOTask {
            notifyCallback(crashMetaData)
        }
    }

    private fun notifyCallback(crashMetaData: CrashMetadata) {
        // Exceptions from the user callback are caught and logged so they do not escape the IO
        // task.
        runCatching {
            if (crashConfig.isCrashSentCallbackEnabled) {
                userCallback?.onCrashSent(crashMetaData)
            }
        }.onFailure {
            BelmetorSDKLogger.e(
                "BELMETOR-CR",
                "Something went wrong while calling OnCrashSentCallback",
                it
            )
        }
    }

    /**
     * Fetched on every dispatch, so a callback set later takes effect; when null, nothing is
     * called.
     */
    private val userCallback: OnCrashSentCallback?
        get() = CommonsLocator.getUserCrashMetadataCallback()
}
