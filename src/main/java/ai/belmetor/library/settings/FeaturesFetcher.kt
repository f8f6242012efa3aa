/*
 * Starting the job sends one GET request for "/features" and waits for the response in the
 * callbacks below. A body that arrives is parsed as JSON and passed through the handlers in apply,
 * in their fixed order. After that, the raw body text is posted as an event and the
 * features-updated listener is run. A failed request, or a body that fails in parsing or in any
 * handler, is only logged, and nothing after the failing step runs.
 */
package ai.belmetor.library.settings

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator
import ai.belmetor.library.internal.crossplatform.FeaturesStateManager
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.logoutrestart.LogoutRestartSetting
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.tokenmapping.TokenMappingServiceLocator
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONObject

/**
 * Fetches the SDK's features from the backend and hands the response to the core's handlers
 * (feature flags, token mapping, device performance class, experiments, network diagnostics,
 * logout restart), then to every core event subscriber as [IBGSdkCoreEvent.FeaturesFetched].
 */
internal class FeaturesFetcher : InstabugNetworkJob() {

    override fun start() {
        // The response comes back through callbacks, not as a return value, so start itself
        // returns before any handler has seen the features.
        NetworkManager().doRequest("CORE", 1, Request.Builder().endpoint("/features").method("GET").build(), callbacks)
    }

    private val callbacks = object : Request.Callbacks<RequestResponse, Throwable> {
        override fun onSucceeded(response: RequestResponse?) {
            // A null response, or one with no body, ends here without a log line, and no handler,
            // event or listener runs.
            val body = response?.responseBody?.toString() ?: return
            try {
                // Handlers run before the event is posted, so subscribers read state that is
                // already updated. An exception in one handler skips the handlers after it, the
                // event and the listener.
                apply(JSONObject(body))
                IBGCoreEventPublisher.post(IBGSdkCoreEvent.FeaturesFetched(body))
                // The listener is optional; when none is set, the null-safe call does nothing.
                CoreServiceLocator.onFeaturesUpdatedHandler.getListener()?.invoke()
            } catch (e: Exception) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while parsing features response", e)
            }
        }

        override fun onFailed(error: Throwable?) {
            // This only logs the failure; the callback does not retry the request.
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while fetching features", error)
        }
    }

    /**
     * Every handler gets the same JSONObject. notifyChanged comes last, so it fires only after all
     * the handlers above it have finished without throwing.
     */
    private fun apply(features: JSONObject) {
        FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler().parseConfigs(features)
        CoreServiceLocator.compositeFeatureFlagHandler.parseConfigs(features)
        TokenMappingServiceLocator.getTokenMappingConfigsHandler().handle(features)
        CoreServiceLocator.devicePerformanceClassConfig.applyFeaturesResponse(features)
        CoreServiceLocator.sdkExperimentsManager.applyConfigs(features)
        CoreServiceLocator.networkDiagnosticsConfigurationHandler.handle(features)
        LogoutRestartSetting.parse(features)
        FeaturesStateManager.notifyChanged()
    }
}
