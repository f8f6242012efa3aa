package ai.belmetor.library.apichecker

import ai.belmetor.library.Belmetor
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.threading.PoolProvider

/**
 * Runs a public API call only while the SDK is built and enabled; otherwise logs that the API was
 * called too early and does nothing.
 */
object APIChecker {
    private fun isSdkReady(apiName: String): Boolean =
        Belmetor.isEnabled().also { ready ->
            if (!ready) "$apiName was called before the SDK is built or while it is disabled".logError()
        }

    /** Runs [block] on the calling thread; a failure inside it is thrown to the caller. */
    @JvmStatic
    fun checkAndRunOrThrow(apiName: String, block: () -> Unit) {
        if (isSdkReady(apiName)) block()
    }

    /** Runs [block] on the API executor; a failure inside it is logged. */
    @JvmStatic
    fun checkAndRunInExecutor(apiName: String, block: () -> Unit) {
        PoolProvider.getSingleThreadExecutor("API-executor").execute {
            if (!isSdkReady(apiName)) return@execute
            runCatching(block).onFailure { "$apiName failed".logError(it) }
        }
    }
}
