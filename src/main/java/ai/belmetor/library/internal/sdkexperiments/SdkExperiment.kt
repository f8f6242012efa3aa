package ai.belmetor.library.internal.sdkexperiments

/**
 * The SDK's request-signing experiment: configured from the features response, it gives the
 * signing implementation to use.
 */
interface SdkExperiment : ConfigurableExperiment {
    fun getSigningImplementation(): Any?
}
