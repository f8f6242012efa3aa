package ai.belmetor.bug.invocation.invoker

/**
 * One way of invoking the SDK. Invokers name their steps differently (start/initialize/activate,
 * stop/reset/deactivate, onTouch/dispatch), so each name falls back to the next: an invoker
 * implements the names it uses, and the manager calls start, stop, isInitialized and onTouch.
 */
interface GestureInvoker<T> {
    val isInitialized: Boolean
        get() = isActive()

    fun start() = initialize()

    fun stop() = reset()

    fun onTouch(params: Any?) {
        @Suppress("UNCHECKED_CAST")
        dispatch(params as T?)
    }

    fun initialize() = activate()

    fun reset() = deactivate()

    fun dispatch(event: T?) {}

    fun activate() {}

    fun deactivate() {}

    fun isActive(): Boolean = false

    fun acknowledge(parameter: T?) {}
}
