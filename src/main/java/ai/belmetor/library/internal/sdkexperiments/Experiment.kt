package ai.belmetor.library.internal.sdkexperiments

/**
 * A configurable experiment that resolves to the value the SDK should use.
 */
interface Experiment<out T> : ConfigurableExperiment {
    fun resolveValue(): T
}
