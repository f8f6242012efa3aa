package com.mellador

import android.content.ComponentCallbacks2
import com.mellador.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
