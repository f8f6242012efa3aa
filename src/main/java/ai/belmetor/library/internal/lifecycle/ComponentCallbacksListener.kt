package ai.belmetor.library.internal.lifecycle

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/**
 * This interface represents an extension of [ComponentCallbacks2] that provides a
 * set of predefined methods that are not mandatory for the implementation classes to override.
 */
interface ComponentCallbacksListener : ComponentCallbacks2 {

    /**
     * Only onTrimMemory from ComponentCallbacks2 is left for implementers; these two callbacks do
     * nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    override fun onLowMemory() = Unit
}
