package ai.belmetor.library.networkv2.request

import ai.belmetor.library.networkv2.utils.IBGDomainProvider

object Constants {
    /**
     * The SDK backend: the configured domain (res/raw/belmetor_config). A loopback domain, the
     * local stand-in, is served over plain HTTP.
     */
    @JvmStatic
    val BASE_URL: String
        get() {
            val domain = IBGDomainProvider.instabugDomain
            val local = domain.startsWith("127.0.0.1") || domain.startsWith("localhost")
            return (if (local) "http://" else "https://") + domain
        }
}
