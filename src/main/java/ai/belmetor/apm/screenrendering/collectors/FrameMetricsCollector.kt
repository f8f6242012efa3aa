/*
 * Connects the platform's per-window frame-metrics callbacks to any number of FrameDataListener
 * instances. startCollecting registers one platform listener per window, with the add posted to
 * the main thread, and records the caller in that window's set. stopCollecting removes the caller
 * and, once the set is empty, posts the platform removal and drops both map entries. On each
 * platform callback, the window's listeners are snapshotted, FrameCalculator is called once, and
 * the same result goes to every listener. Both maps are guarded by the collector's monitor, and
 * errors are logged rather than thrown.
 */
package ai.belmetor.apm.screenrendering.collectors

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.screenrendering.calculator.FrameCalculator
import ai.belmetor.apm.screenrendering.di.HandlerProvider
import ai.belmetor.apm.screenrendering.listeners.FrameDataListener
import ai.belmetor.apm.screenrendering.models.CalculatedFrame
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.util.threading.defensiveLog
import ai.belmetor.library.util.threading.reportOOM
import android.os.Handler
import android.view.FrameMetrics
import android.view.Window
import android.view.Window.OnFrameMetricsAvailableListener
import java.util.WeakHashMap

internal class FrameMetricsCollector(
    private val logger: InternalLogger,
    private val frameCalculator: FrameCalculator,
) {
    /**
     * Looked up on every access, so each registration uses whatever HandlerProvider returns at
     * that moment, and the platform invokes the callback on that handler.
     */
    private val handler: Handler?
        get() = HandlerProvider.getHandler()

    /**
     * The keys are weak, so an entry disappears once its Window is garbage collected, even without
     * a stopCollecting call.
     */
    private val systemListeners = WeakHashMap<Window, OnFrameMetricsAvailableListener>()

    /**
     * Subscribers per window. Because it is a Set, adding the same listener twice keeps one entry,
     * and a single stop removes it.
     */
    private val belmetorListeners = WeakHashMap<Window, MutableSet<FrameDataListener>>()

    fun startCollecting(
        window: Window,
        listener: FrameDataListener,
    ) {
        synchronized(this) {
            // Called under the lock so that two callers for the same window cannot both create a
            // platform listener.
            attachSystemListener(window)
            belmetorListeners.getOrPut(window) { mutableSetOf() }.add(listener)
        }
    }

    private fun attachSystemListener(window: Window) {
        logger.runCatching {
            // The map entry is written immediately even though the attach is posted. Repeat calls
            // made before the main thread runs the task therefore do not post a second attach.
            if (!systemListeners.containsKey(window)) {
                // create a new frameMetricsListener
                val systemListener = createSystemListener()

                PoolProvider.postMainThreadTask {
                    attachFrameListener(window, systemListener)
                }
                systemListeners[window] = systemListener
            }
        }.exceptionOrNull()?.let { logger.logNonFatal("error while starting screen rendering collection", it) }
    }

    /**
     * The third callback argument, the drop count, is ignored.
     */
    private fun createSystemListener(): OnFrameMetricsAvailableListener =
        OnFrameMetricsAvailableListener { windowParam, frameMetricsParam, _ ->
            this.onFrameMetricsAvailable(windowParam, frameMetricsParam)
        }

    fun stopCollecting(
        window: Window,
        listener: FrameDataListener,
    ) {
        synchronized(this) {
            logger.runCatching {
                belmetorListeners[window]?.let { listeners ->
                    listeners.remove(listener)
                    if (listeners.isEmpty()) {
                        // If no platform listener is recorded, the block exits here, leaving the
                        // now-empty set in belmetorListeners and posting nothing.
                        val systemListener = systemListeners[window] ?: return@synchronized
                        // Removal runs on the main thread, like the add. The entries are dropped
                        // now, so a later startCollecting creates and posts a fresh platform
                        // listener.
                        PoolProvider.postMainThreadTask {
                            detachSystemListener(window, systemListener)
                        }
                        belmetorListeners.remove(window)
                        systemListeners.remove(window)
                    }
                }
            }.exceptionOrNull()?.let { logger.logNonFatal("error while stopping screen rendering collection", it) }
        }
    }

    private fun detachSystemListener(
        window: Window,
        systemListener: OnFrameMetricsAvailableListener,
    ) {
        logger.runCatching {
            window.removeOnFrameMetricsAvailableListener(systemListener)
        }.exceptionOrNull()?.let { logger.logNonFatal("error while removing OnFrameMetricsAvailableListener from window", it) }
    }

    private fun attachFrameListener(
        window: Window,
        systemListener: OnFrameMetricsAvailableListener,
    ) {
        logger.runCatching {
            window.addOnFrameMetricsAvailableListener(systemListener, handler)
        }.exceptionOrNull()?.let { logger.logNonFatal("error while attaching frameMetricsAvailableListener to the window", it) }
    }

    private fun onFrameMetricsAvailable(
        window: Window,
        frameMetrics: FrameMetrics,
    ) {
        // Runs synchronously on the callback's thread instead of being posted.
        FrameDispatcher(this, window, frameMetrics).run()
    }

    private class FrameDispatcher(
        private val collector: FrameMetricsCollector,
        private val window: Window,
        private val frameMetrics: FrameMetrics,
    ) : Runnable {
        override fun run() {
            try {
                // The set is copied under the lock so that calculation and notification happen
                // outside it. Concurrent start or stop calls then cannot change the set during
                // iteration. A window with no subscribers returns before any calculation.
                val listeners = synchronized(collector) {
                    val listeners = collector.belmetorListeners[window] ?: return

                    listeners.toSet()
                }

                // calculate the frame state
                val frame =
                    collector.frameCalculator.calculateFrame(
                        window,
                        frameMetrics,
                    )

                // Every listener receives the same CalculatedFrame. ListenerNotifier catches
                // errors per listener, so one listener throwing does not stop the rest.
                for (frameDataListener in listeners) {
                    ListenerNotifier(frameDataListener, frame).run()
                }
            } catch (e: Throwable) {
                // Any Throwable, including one from the calculator, is caught here and never
                // reaches the platform callback. An OutOfMemoryError is also reported.
                defensiveLog(e)
                (e as? OutOfMemoryError)?.let { reportOOM(it) }
            }
        }
    }

    private class ListenerNotifier(
        private val listener: FrameDataListener,
        private val frame: CalculatedFrame,
    ) : Runnable {
        override fun run() {
            try {
                // Errors from a single listener are logged here and do not affect the dispatch
                // loop.
                listener.onFrameData(frame)
            } catch (e: Throwable) {
                defensiveLog(e)
                (e as? OutOfMemoryError)?.let { reportOOM(it) }
            }
        }
    }
}
