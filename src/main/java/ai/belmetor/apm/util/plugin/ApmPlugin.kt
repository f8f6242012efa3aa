package ai.belmetor.apm.util.plugin

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import android.content.Context

/**
 * A part of APM driven by the APM plugin's lifecycle: init when the SDK is built, start once it
 * runs, stop when it is disabled, resume and pause as the app comes to the foreground and leaves
 * it, and every SDK core event.
 */
internal interface ApmPlugin {
    fun onContextAttached(context: Context)

    fun onInit(context: Context)

    fun onStart()

    fun onStop()

    fun onResume()

    fun onPause() {}

    fun onDestroy()

    fun onSdkEvent(event: IBGSdkCoreEvent)

    /** An APM session started outside the v3 sessions. */
    fun startScreenRendering() {}
}
