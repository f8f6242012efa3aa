/*
 * Adapts a ConfigurationsHolder to ReproConfigurationsProvider by delegation. Each read goes to
 * the holder at call time, so the adapter keeps no copy and sees every later change.
 */
package ai.belmetor.library.sessionreplay.configurations

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider

/**
 * The session replay repro switches seen as a [ReproConfigurationsProvider], for the capturing
 * proxies that evaluate them.
 */
internal fun ConfigurationsHolder.asReproConfigurationsProvider(): ReproConfigurationsProvider {
    // Captured under a name because inside the object expression `this` means the anonymous
    // object.
    val holder = this
    return object : ReproConfigurationsProvider {
        override val reproProxyAuthId: Int
            get() = holder.reproProxyAuthId
        /**
         * Writable properties forward their sets to the holder's setters.
         */
        override var isReproStepsEnabledSDK: Boolean
            get() = holder.isReproStepsEnabledSDK
            set(value) = holder.setReproStepsEnabledSDK(value)
        override val isReproStepsEnabled: Boolean
            get() = holder.isReproStepsEnabled
        override var isReproScreenshotsAvailable: Boolean
            get() = holder.isReproScreenshotsAvailable
            set(value) = holder.setReproScreenshotsAvailable(value)
        /**
         * Read-only here; it is written through setReproScreenShotsEnabledSDK.
         */
        override val isReproScreenShotsEnabledSDK: Boolean
            get() = holder.isReproScreenShotsEnabledSDK
        override val isReproScreenshotsEnabled: Boolean
            get() = holder.isReproScreenshotsEnabled

        override fun setReproScreenShotsEnabledSDK(enabled: Boolean) =
            holder.setReproScreenShotsEnabledSDK(enabled)
    }
}
