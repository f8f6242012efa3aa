package com.mellador

import com.facebook.react.ReactInstanceManager
import com.mellador.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Starts the app as the launcher does and returns its React instance, which JavaScript would call. */
fun startReactApp(): ReactInstanceManager {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    return (RuntimeEnvironment.getApplication() as MainApplication).getReactNativeHost().reactInstanceManager
}

/** The value a promise resolved with; fails if it was rejected or did not settle. */
fun com.facebook.react.bridge.PromiseImpl?.awaitValue(): Any? {
    check(this != null && await(5000)) { "promise did not settle" }
    check(!isRejected) { "promise rejected: $code $message" }
    return value
}
