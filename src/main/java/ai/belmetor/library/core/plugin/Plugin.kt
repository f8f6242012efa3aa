package ai.belmetor.library.core.plugin

import android.content.Context
import java.lang.ref.WeakReference

/**
 * A feature of the SDK, driven through the SDK's lifecycle: init when the SDK is built, start once
 * it runs, stop when it is disabled, wake and sleep as the app comes to the foreground and leaves
 * it.
 */
abstract class Plugin {
    protected var contextWeakReference: WeakReference<Context>? = null

    open fun init(context: Context) {
        contextWeakReference = WeakReference(context)
    }

    abstract fun start(context: Context)

    abstract fun stop()

    abstract fun wake()

    abstract fun sleep()

    /**
     * When the feature was last used, in milliseconds since the epoch.
     */
    abstract val lastActivityTime: Long

    abstract val isFeatureEnabled: Boolean

    /**
     * The options the feature adds to the SDK's prompt; none unless it offers some.
     */
    open val promptOptions: List<PluginPromptOption>
        get() = emptyList()
}
