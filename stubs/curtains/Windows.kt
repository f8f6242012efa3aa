// Stand-in for Square's curtains (com.squareup.curtains): the View and Window extensions.
package curtains

import android.app.Activity
import android.content.ContextWrapper
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import java.lang.reflect.Proxy
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The window that owns this root view, or null when it is not a window's decor view. */
val View.phoneWindow: Window?
    get() {
        if (javaClass.name == "com.android.internal.policy.DecorView") {
            try {
                return javaClass.getDeclaredField("mWindow").apply { isAccessible = true }.get(this) as Window?
            } catch (e: Throwable) {
                // Falls back to the activity below.
            }
        }
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) return if (context.window.peekDecorView() === this) context.window else null
            context = context.baseContext
        }
        return null
    }

/** How many times this view has been attached to a window. */
val View.windowAttachCount: Int
    get() =
        View::class.java.getDeclaredMethod("getWindowAttachCount").let {
            it.isAccessible = true
            it.invoke(this) as Int
        }

private val interceptors = WeakHashMap<Window, MutableList<OnTouchEventListener>>()

/** Listeners that see each touch event before the window's callback; the first access wraps the callback. */
val Window.touchEventInterceptors: MutableList<OnTouchEventListener>
    get() =
        synchronized(interceptors) {
            interceptors.getOrPut(this) {
                val listeners = CopyOnWriteArrayList<OnTouchEventListener>()
                val delegate = callback
                if (delegate != null) {
                    callback =
                        Proxy.newProxyInstance(Window.Callback::class.java.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
                            if (method.name == "dispatchTouchEvent") {
                                listeners.forEach { it.onTouchEvent(args[0] as MotionEvent) }
                            }
                            method.invoke(delegate, *(args ?: emptyArray())) ?: if (method.returnType == Boolean::class.javaPrimitiveType) false else null
                        } as Window.Callback
                }
                listeners
            }
        }

/** Runs [onDrawCallback] once, as this window's decor view is about to draw its next frame. */
fun Window.onNextDraw(onDrawCallback: () -> Unit) {
    val decorView = peekDecorView() ?: decorView
    decorView.viewTreeObserver.addOnPreDrawListener(
        object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                decorView.viewTreeObserver.removeOnPreDrawListener(this)
                onDrawCallback()
                return true
            }
        },
    )
}
