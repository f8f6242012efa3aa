/*
 * Each app state change records a monotonic nanosecond time and a wall-clock millisecond time at
 * construction.
 */
package ai.belmetor.library.core.eventbus

sealed class AppStateEvent(val timeNano: Long = System.nanoTime(), val timeStampMillis: Long = System.currentTimeMillis()) {
    class ForegroundAppStateEvent : AppStateEvent()

    class BackgroundAppStateEvent : AppStateEvent()
}
