/*
 * Builds the keyword query-param sanitizer, restricted to the two hosts from IBGDomainProvider. It
 * returns null when there is no configuration or when keyword sanitization is disabled, so callers
 * must handle a missing sanitizer.
 */
package ai.belmetor.apm.networkinterception.sanitization

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.networkinterception.configuration.NetworkInterceptionConfiguration
import ai.belmetor.apm.sanitization.Sanitizer
import ai.belmetor.library.factory.Factory
import ai.belmetor.library.networkv2.utils.IBGDomainProvider

internal class InstabugRequestSanitizerFactory(private val networkInterceptionConfiguration: NetworkInterceptionConfiguration?, private val domainProvider: IBGDomainProvider) : Factory<Sanitizer<APMNetworkLog?>?> {
    override fun create(): Sanitizer<APMNetworkLog?>? {
        return networkInterceptionConfiguration
            ?.takeIf { it.isKeywordSanitizationEnabled() }
            ?.let {
                // Only URLs on these two hosts are rewritten, and every other request passes
                // through unchanged.
                QueryParamSanitizer(
                    setOf(
                        IBGDomainProvider.instabugDomain,
                        IBGDomainProvider.APMDomain
                    ),
                    it.iBGSanitizationKeywords
                )
            }
    }
}
