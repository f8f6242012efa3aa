package ai.belmetor.apm.screenrendering.di

import android.os.Handler

/**
 * The handler of the one screen rendering thread, on which frame metrics are delivered.
 */
internal object HandlerProvider {
    private val renderingThreadProvider = RenderingThreadProvider()

    @JvmStatic
    fun getHandler(): Handler = renderingThreadProvider.handler
}
