package ai.belmetor.commons

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import android.content.Context

/**
 * The lifecycle the crash plugin hands on to each of its detectors. Callers use the `on` names;
 * a detector overrides either those or the older `init` / `attach` / `onWake` names, which the
 * `on` names fall back to.
 */
interface PluginLifecycle {
    fun init(context: Context) {}

    fun attach(context: Context) {}

    fun onWake() {}

    fun onInit(context: Context) = init(context)

    fun onAttach(context: Context) = attach(context)

    fun onStart() = onWake()

    fun onStop() {}

    fun onRelease() {}

    fun onCoreEvent(event: IBGSdkCoreEvent) {}
}
