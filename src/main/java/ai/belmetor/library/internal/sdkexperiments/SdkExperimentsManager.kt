package ai.belmetor.library.internal.sdkexperiments

/**
 * Hands the features response to every SDK experiment.
 */
typealias SdkExperimentsManager = ConfigurableExperiment
