package ai.belmetor.library.core.eventbus

/**
 * Handles the lifecycle events of the current activity; each handler does nothing unless
 * overridden.
 */
interface DefaultActivityLifeCycleEventHandler {
    fun handleActivityCreated() {}

    fun handleActivityStarted() {}

    fun handleActivityResumed() {}

    fun handleActivityPaused() {}

    fun handleActivityStopped() {}

    fun handleActivityDestroyed() {}
}
