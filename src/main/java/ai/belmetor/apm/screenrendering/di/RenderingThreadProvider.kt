/*
 * Lazily creates and starts one named background HandlerThread and a Handler bound to its looper.
 * Reading handler first forces the thread to start, since the Handler needs that looper.
 */
package ai.belmetor.apm.screenrendering.di

import android.os.Handler
import android.os.HandlerThread

internal class RenderingThreadProvider {
    private val handlerThreadLazy: Lazy<HandlerThread> = lazy(HandlerThreadInitializer)

    val handlerThread by handlerThreadLazy

    private val handlerLazy: Lazy<Handler> = lazy {
        Handler(handlerThread.looper)
    }

    val handler by handlerLazy

    private object HandlerThreadInitializer : () -> HandlerThread {
        override fun invoke(): HandlerThread {
            return HandlerThread("Belmetor-screen-rendering").apply { start() }
        }
    }
}
