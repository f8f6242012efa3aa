package ai.belmetor.library.internal.sdkexperiments

/**
 * Makes an experiment's values: the one used when it is enabled (null falls back to the default)
 * and the default.
 */
interface ExperimentFactory<out T> {
    fun enabledValue(): T?

    fun defaultValue(): T
}
