/*
 * Assembles the composite sanitizer for network logs from the feature flag. The user-defined
 * sanitizer is always added, and the keyword sanitizer is added before it only when the flag
 * equals 2.
 */
package ai.belmetor.apm.networkinterception.sanitization

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.sanitization.CompositeSanitizer
import ai.belmetor.apm.sanitization.Sanitizer
import ai.belmetor.library.factory.ParameterizedFactory

internal class SanitizerChainFactory(private val instabugRequestSanitizerFactory: InstabugRequestSanitizerFactory, private val userDefinedSanitizerFactory: UserDefinedSanitizerFactory) : ParameterizedFactory<Sanitizer<APMNetworkLog?>?, Int> {
    override fun create(param: Int): Sanitizer<APMNetworkLog?> {
        return createSanitizer(param)
    }

    fun createSanitizer(apmFeatureFlag: Int): Sanitizer<APMNetworkLog?> {
        val sanitizer = CompositeSanitizer<APMNetworkLog>()

        // For flag 2 the Instabug request sanitizer runs ahead of the user-defined one
        if (apmFeatureFlag == 2) {
            // Either factory may return null, and the null is passed to add as it is.
            sanitizer.add(instabugRequestSanitizerFactory.create())
        }
        sanitizer.add(userDefinedSanitizerFactory.create())
        return sanitizer
    }
}
