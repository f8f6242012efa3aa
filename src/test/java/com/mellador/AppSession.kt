package com.mellador

import android.content.ComponentCallbacks2
import android.os.Looper
import com.mellador.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Sends the app to the background, which ends the in-app SDK's session that earlier tests left running, then brings
 * the launcher activity to the foreground, which starts a new one.
 */
fun startAppSession(): ActivityController<MainActivity> {
    leaveApp()
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** The app leaves the foreground (the system trims its UI): the in-app SDK's session ends. */
fun leaveApp() = RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)

/** Runs the main looper until [read] gives a value, for at most 5 s; null when it never does. */
fun <T> until(read: () -> T?): T? {
    val end = System.currentTimeMillis() + 5_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        if (System.currentTimeMillis() > end) return null
        Thread.sleep(10)
    }
}
