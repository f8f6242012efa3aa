/*
 * Lets an app-registered NetworkLogListener edit a network log before it goes further. sanitize
 * looks up the listener and requires manual sanitization to be enabled in the configuration. It
 * then maps the builder to a snapshot, hands that to the listener, checks the URL is still there
 * and fills the returned snapshot back into the same builder. With no listener the builder passes
 * through unchanged, while a null listener result, a blank URL or any thrown error makes the
 * result null.
 */
package ai.belmetor.library.networkinterception.sanitization

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.fill.Filler
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

internal class ListenerSnapshotSanitizer(
    private val networkLogListenerProvider: Provider<NetworkLogListener?>,
    private val networkLogBuilderToSnapshotMapper: Mapper<NetworkLogModel.Builder, NetworkLogSnapshot>,
    private val networkSnapshotToBuilderFiller: Filler<NetworkLogModel.Builder, NetworkLogSnapshot>,
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
) : Sanitizer<NetworkLogModel.Builder> {

    /**
     * This is called only once a listener exists, so the error is logged for every captured log
     * while a listener is set and the feature is off.
     */
    private fun isManualSanitizationEnabled(): Boolean {
        if (configurationProvider.v2ManualSanitizationEnabled) return true
        BelmetorSDKLogger.e("BELMETOR-Core", MANUAL_SANITIZATION_DISABLED_ERROR)
        return false
    }

    /**
     * Errors from mapping or filling are reported to InstabugCore and logged, and the result is
     * then null rather than the original builder.
     */
    override fun sanitize(item: NetworkLogModel.Builder): NetworkLogModel.Builder? =
        runCatching {
            // sanitize using the listener only if it's set and manual sanitization is enabled
            val listener = networkLogListenerProvider.invoke()
                ?.takeIf { isManualSanitizationEnabled() }
            if (listener != null) sanitizeWithListener(listener, item) else item
        }.onFailure { err ->
            val message = constructErrorMessage(null, err)
            InstabugCore.reportError(err, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, err)
        }.getOrNull()

    private fun sanitizeWithListener(
        listener: NetworkLogListener,
        builder: NetworkLogModel.Builder,
    ): NetworkLogModel.Builder? {
        // A null snapshot from the listener, whether it was returned or came from the listener
        // throwing, ends sanitizing with null.
        val updatedSnapshot = invokeListener(
            listener,
            networkLogBuilderToSnapshotMapper.map(builder),
        ) ?: return null

        // removing the URL is not supported
        if (!updatedSnapshot.hasValidUrl()) return null

        // fill the builder
        with(networkSnapshotToBuilderFiller) { builder.fill(updatedSnapshot) }

        // This is the same builder instance that was passed in, now holding the values from the
        // listener's snapshot.
        return builder
    }

    private fun invokeListener(
        listener: NetworkLogListener,
        snapshot: NetworkLogSnapshot,
    ): NetworkLogSnapshot? =
        runCatching {
            // Exceptions from the app's listener are only logged here; they are not reported to
            // InstabugCore the way the outer handler reports its errors.
            listener.onNetworkLogCaptured(snapshot)
        }.onFailure { err ->
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "Error while invoking NetworkLogListener",
                err,
            )
        }.getOrNull()

    fun NetworkLogSnapshot.hasValidUrl(): Boolean {
        // A URL made only of whitespace also counts as missing.
        val isUrlMissing = url.isNullOrBlank()
        if (isUrlMissing) {
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "Removing URL property from the network request is not allowed. Please contact support for more information.",
            )
        }
        return !isUrlMissing
    }

    companion object {
        private const val MANUAL_SANITIZATION_DISABLED_ERROR =
            "Manual network sanitization is not applied, feature is disabled"
    }
}
