package ai.belmetor.apm.appflow.manager

import ai.belmetor.apm.model.TimedValue

/**
 * The app flows: the app starts, describes and ends them; the app going to the background and back
 * bounds them.
 */
internal interface AppFlowLifecycleListener {
    fun startFlow(name: TimedValue)

    fun setAttribute(attribute: TimedValue)

    fun endFlow(name: TimedValue)

    fun startAsync()

    fun onAppForeground()

    fun onAppBackground()
}
