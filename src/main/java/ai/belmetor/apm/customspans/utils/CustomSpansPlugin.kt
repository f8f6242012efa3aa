/*
 * Hooks custom spans into the SDK plugin lifecycle. Start and resume both re-register the session
 * observer through the service locator. Core events feed in remote configuration and new-session
 * signals. The lifecycle callbacks with empty bodies do nothing.
 */
package ai.belmetor.apm.customspans.utils

import ai.belmetor.apm.customspans.di.CustomSpansServiceLocator
import ai.belmetor.apm.logger.APMLogger
import ai.belmetor.apm.util.plugin.ApmPlugin
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import android.content.Context
import org.json.JSONException
import org.json.JSONObject

class CustomSpansPlugin internal constructor(
    private val serviceLocator: CustomSpansServiceLocator = CustomSpansServiceLocator,
) : ApmPlugin {
    override fun onContextAttached(context: Context) {
    }

    override fun onInit(context: Context) {
    }

    override fun onStart() {
        serviceLocator.manager?.registerSessionObserver()
    }

    override fun onStop() {
    }

    override fun onResume() {
        serviceLocator.manager?.registerSessionObserver()
    }

    override fun onPause() {
    }

    override fun onDestroy() {
    }

    override fun onSdkEvent(event: IBGSdkCoreEvent) {
        when (event) {
            is IBGSdkCoreEvent.FeaturesFetched -> {
                try {
                    // The raw features response must parse as JSON, and if it does not, the catch
                    // branch resets the configuration. When the "apm" object is absent, it reaches
                    // parseConfiguration as null.
                    val jsonObject = JSONObject(event.response)
                    val apmJsonObject = jsonObject.optJSONObject("apm")
                    serviceLocator.createConfigurationHolder()?.parseConfiguration(apmJsonObject)
                } catch (e: JSONException) {
                    APMLogger.logSDKWarning("error in parsing APM configuration")
                    serviceLocator.createConfigurationHolder()?.resetConfiguration()
                }
            }

            is IBGSdkCoreEvent.V3Session -> {
                // Each V3 session event tells the manager that a new session started. When the
                // manager is null, the event is skipped.
                serviceLocator.manager?.onNewSession()
            }

            else -> {} // not interested in other events
        }
    }
}
