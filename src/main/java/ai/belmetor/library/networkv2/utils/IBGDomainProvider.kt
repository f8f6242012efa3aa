/*
 * Supplies the hostnames the network layer talks to and lets a bundled raw JSON config override
 * the core and APM domains. The config is read once, when the object initialises. A failed read or
 * parse yields null and keeps the built-in defaults. The diagnostics domain is fixed and cannot be
 * configured.
 */
package ai.belmetor.library.networkv2.utils

import ai.belmetor.library.Belmetor
import ai.belmetor.library.R
import java.nio.charset.Charset
import org.json.JSONObject

internal object IBGDomainProvider {
    private var coreBaseUrl: String? = null
    private var apmBaseUrl: String? = null

    /**
     * A key that is absent or blank, such as {"apm-domain":" "}, leaves that base URL null, so the
     * getter falls back to its default.
     */
    init {
        val configJson = loadConfigJson()
        
        configJson
            ?.takeIf { it.has("belmetor-domain") }
            ?.getString("belmetor-domain")
            ?.takeUnless { it.isBlank() }
            ?.let { coreBaseUrl = it }

        configJson
            ?.takeIf { it.has("apm-domain") }
            ?.getString("apm-domain")
            ?.takeUnless { it.isBlank() }
            ?.let { apmBaseUrl = it }
    }

    @JvmStatic
    val instabugDomain: String
        get() = coreBaseUrl ?: "api.service.example"

    @JvmStatic
    val APMDomain: String
        get() = apmBaseUrl ?: "api-apm.service.example"

    @JvmStatic
    val diagnosticsDomain: String
        get() = "monitoring.service.example"

    private fun loadConfigJson(): JSONObject? {
        return try {
            // A missing application context yields null, and so do a missing resource or bad JSON.
            // Since the object initialises only once, the defaults then stay for the process
            // lifetime.
            Belmetor.getApplicationContext()
                ?.resources
                ?.openRawResource(R.raw.belmetor_config)
                ?.reader(Charset.forName("UTF-8"))
                ?.readLines()
                ?.joinToString("")
                ?.let(::parseConfigJson)
        } catch (e: Throwable) {
            null
        }
    }

    private fun parseConfigJson(configString: String): JSONObject? {
        return try {
            JSONObject(configString)
        } catch (e: Throwable) {
            null
        }
    }
}
