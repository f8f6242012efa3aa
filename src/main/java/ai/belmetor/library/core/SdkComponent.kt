package ai.belmetor.library.core

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import android.content.Context

/**
 * A part of the SDK that follows the core plugin's lifecycle. The core plugin calls the lifecycle
 * methods (init, start, stop, wake, sleep, handleCoreEvent); each is passed on to the component's
 * own callbacks: start attaches it, stop stops it, sleep pauses it.
 */
interface SdkComponent {
    fun onAttach(context: Context)

    fun onDetach(context: Context)

    fun onPause()

    fun onStop()

    fun onDestroy()

    fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent)

    fun init(context: Context) {}

    fun start(context: Context) = onAttach(context)

    fun stop() = onStop()

    fun wake() {}

    fun sleep() = onPause()

    fun handleCoreEvent(event: IBGSdkCoreEvent) = onCoreEvent(event)
}
