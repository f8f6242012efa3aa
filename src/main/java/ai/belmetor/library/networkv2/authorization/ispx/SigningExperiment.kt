package ai.belmetor.library.networkv2.authorization.ispx

import ai.belmetor.library.internal.sdkexperiments.ExperimentFactory
import ai.belmetor.library.internal.sdkexperiments.PercentageExperiment
import ai.belmetor.library.internal.sdkexperiments.SdkExperiment

/**
 * The signing experiment: the features response's "ispx_signing" percentage decides whether this
 * device signs with ispx; otherwise requests carry the token only.
 */
internal class SigningExperiment : PercentageExperiment<SigningImplementation>(
    "ib_ispx_signing_experiment",
    "ispx_signing",
    object : ExperimentFactory<SigningImplementation> {
        override fun enabledValue(): SigningImplementation = SigningImplementation.ISPX
        override fun defaultValue(): SigningImplementation = SigningImplementation.TOKEN
    },
), SdkExperiment {
    override fun getSigningImplementation(): Any? = resolveValue()
}
