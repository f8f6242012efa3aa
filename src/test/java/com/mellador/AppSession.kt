package com.mellador

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.library.settings.FeaturesFetcher
import ai.belmetor.library.util.threading.PoolProvider
import android.content.ComponentCallbacks2
import android.os.Looper
import com.mellador.activity.MainActivity
import java.util.concurrent.CountDownLatch
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.BelmetorBackend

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

/** Runs the start's features fetch against [backend] answering [features]; waits for its answer to be applied. */
fun fetchFeatures(backend: BelmetorBackend, features: String) {
    backend.putFeatures(features)
    val before = backend.received("/features").size
    FeaturesFetcher().start()
    backend.await("/features", before + 1, 5_000)
    // The answer is applied on the core's networking thread, after the fetch itself.
    val applied = CountDownLatch(1)
    PoolProvider.getNetworkingSingleThreadExecutorService("CORE").execute { applied.countDown() }
    applied.await()
}

/**
 * Lets the main thread answer the ANR watchdog past one of its 5 s checks, so that a block an earlier test left reported
 * is over, then leaves the main looper unrun until the watchdog caches a new ANR; the new ANRs, none after 12 s.
 */
fun blockMainThreadUntilAnr(): List<AnrIncident> {
    val answering = System.currentTimeMillis() + 5_500
    while (System.currentTimeMillis() < answering) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    val earlier = AnrCache.getAll().map { it.incidentId }
    val end = System.currentTimeMillis() + 12_000
    while (System.currentTimeMillis() < end) {
        AnrCache.getAll().filter { it.incidentId !in earlier }.takeIf { it.isNotEmpty() }?.let { return it }
        Thread.sleep(100)
    }
    return emptyList()
}
