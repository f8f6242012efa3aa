package ai.belmetor.library.instacapture.screenshot.pixelcopy

import android.os.Handler
import android.os.HandlerThread

/**
 * This class is responsible for handling the PixelCopy thread
 * and Handler. The handler receives the PixelCopy callbacks when copying
 * the surfaceView content to a bitmap.
 */
internal object PixelCopyHandler {
    /**
     * The thread starts on first use only and is never quit afterwards.
     */
    private val threadLazy: Lazy<HandlerThread> = lazy {
        HandlerThread("PixelCopy").apply {
            start()
        }
    }
    /**
     * Reading the looper forces the thread lazy first, so the thread is running before the handler
     * exists.
     */
    private val handlerLazy: Lazy<Handler> = lazy { Handler(thread.looper) }

    private val thread: HandlerThread
        get() = threadLazy.value

    @JvmStatic
    val handler: Handler
        get() = handlerLazy.value
}
