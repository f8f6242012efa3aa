/*
 * Applies the network part of a backend features response to the configuration provider, then
 * notifies cross-platform listeners through notifyChanged. parseConfigs writes the body size limit
 * first, then either applies the "network_config" object section by section or, if that object is
 * missing, calls reset. Nested sections follow one pattern: a present JSON object is parsed with a
 * default for each field, and an absent one triggers the matching reset method on the provider.
 * Interceptor settings are packed into bit-flag integers before they are stored.
 */
package ai.belmetor.library.networkinterception.config

import ai.belmetor.library.featuresflags.configs.FeatureFlagConfigs
import ai.belmetor.library.internal.crossplatform.CrossPlatformCallback
import ai.belmetor.library.util.BitFlagUtils

import org.json.JSONArray
import org.json.JSONObject

internal class NetworkInterceptionFeaturesApplier(
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
    private val cpConfigurationsProvider: CrossPlatformCallback,
) : FeatureFlagConfigs {

    override fun parseConfigs(featuresResponse: JSONObject) {
        // Read from the top-level response, not from "network_config", so it is written before
        // listeners are notified, also on a reset. A missing key gives 10240.
        val bodySizeLimit = featuresResponse.optLong(NETWORK_LOG_BODY_LIMIT_KEY, DEFAULT_MAX_BODY_SIZE)
        configurationProvider.v2MaxAllowedBodySizeBytes = bodySizeLimit

        // notifyChanged runs after all sections are applied. When "network_config" is missing,
        // reset clears the provider and also notifies.
        featuresResponse.optJSONObject(NETWORK_CONFIG_KEY)?.let { nwConfig ->
            applyV2InterceptionConfig(nwConfig)
            applyW3CConfig(nwConfig)
            applyLogBodyConfig(nwConfig)
            // A missing "sdk_automasking" object passes null, which clears the auto-masking
            // settings.
            applySdkAutoMasking(nwConfig.optJSONObject(SDK_AUTOMASKING_KEY))
            cpConfigurationsProvider.notifyChanged()
        } ?: reset()
    }

    override fun reset() {
        configurationProvider.reset()
        cpConfigurationsProvider.notifyChanged()
    }

    private fun applyW3CConfig(nwConfig: JSONObject) {
        // A missing key gives 0.0 here, while a missing V2 availability gives 1.0.
        configurationProvider.setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(
            nwConfig.optDouble(TOP_W3C_EXTERNAL_TRACE_ID_AVAILABILITY, 0.0)
        )
        configurationProvider.isAttachingGeneratedW3CExternalTraceIdFeatureAvailable =
            nwConfig.optBoolean(TOP_W3C_GENERATED_ATTACHING, false)
        configurationProvider.isAttachingCapturedW3CExternalTraceIdFeatureAvailable =
            nwConfig.optBoolean(TOP_W3C_CAPTURED_ATTACHING, false)
    }

    private fun applyV2InterceptionConfig(nwConfig: JSONObject) {
        // A missing "an_network_v2" object clears all V2 flags, including sanitization.
        nwConfig.optJSONObject(V2_NETWORK_CONFIG_KEY)?.let { v2Config ->
            configurationProvider.setV2InterceptionFeatureAvailabilityPercentage(
                v2Config.optDouble(V2_AVAILABILITY, DEFAULT_AVAILABILITY_PERCENTAGE)
            )

            configurationProvider.v2OkHttpInterceptorBEState =
                parseInterceptorState(v2Config, V2_OK_HTTP_INTERCEPTOR_KEY)

            configurationProvider.v2UrlConnectionInterceptorBEState =
                parseInterceptorState(v2Config, V2_URL_CONNECTION_INTERCEPTOR_KEY)

            configurationProvider.v2GrpcInterceptorBEState =
                parseInterceptorState(v2Config, V2_GRPC_INTERCEPTOR_KEY)

            configurationProvider.v2GqlFeatureAvailable =
                v2Config.optBoolean(V2_GQL_AVAILABLE, false)

            applySanitizationConfig(v2Config)
        } ?: configurationProvider.resetV2InterceptionFlags()
    }

    /**
     * Packs one interceptor's settings into an Int. Each missing field counts as true, and a
     * missing object gives 7. For example, {"enabled": true, "req_body_cl": false} sets flags 1
     * and 4, which gives 5.
     */
    private fun parseInterceptorState(obj: JSONObject, key: String): Int {
        return obj.optJSONObject(key)?.let { config ->
            // Bit flags: 1 = enabled, 2 = request body capturing, 4 = response body capturing
            var state = 0

            if (config.optBoolean(V2_INTERCEPTOR_ENABLED, true)) {
                state = BitFlagUtils.addFlag(state, 1)
            }

            if (config.optBoolean(V2_INTERCEPTOR_REQUEST_BODY_CAPTURING, true)) {
                state = BitFlagUtils.addFlag(state, 2)
            }

            if (config.optBoolean(V2_INTERCEPTOR_RESPONSE_BODY_CAPTURING, true)) {
                state = BitFlagUtils.addFlag(state, 4)
            }

            state
        } ?: 7
    }

    private fun applySanitizationConfig(v2Config: JSONObject) {
        // A missing sanitization object clears only the sanitization flags. The other V2 settings
        // written just before are kept.
        v2Config.optJSONObject(V2_SANITIZATION_KEY)?.let { sanitization ->
            configurationProvider.v2ManualSanitizationAvailable =
                sanitization.optBoolean(
                    V2_MANUAL_SANITIZATION_AVAILABILITY,
                    true
                )
            // A missing query key array stores the default set rather than an empty one.
            configurationProvider.v2InstabugSanitizationQueryParams =
                parseStringSetOrDefault(
                    sanitization,
                    V2_INSTABUG_SANITIZATION_QUERY_PARAMS,
                    NetworkInterceptionDefaults.defaultSanitizationQueryParams()
                )
        } ?: configurationProvider.resetV2SanitizationFlags()
    }

    /**
     * Each element is stored through toString, so non-string entries such as numbers are kept as
     * text. Duplicates collapse in the HashSet.
     */
    private fun parseStringSet(array: JSONArray): HashSet<String> {
        return HashSet<String>().apply {
            for (i in 0 until array.length()) {
                add(array[i]?.toString() ?: "")
            }
        }
    }

    private fun parseStringSetOrDefault(
        obj: JSONObject,
        key: String,
        default: Set<String>
    ): Set<String> {
        // Unlike parseStringSet, this reads each element with getString and falls back to the
        // given default only when the array itself is absent.
        return obj.optJSONArray(key)?.let { array ->
            HashSet<String>().apply {
                for (i in 0 until array.length()) {
                    add(array.getString(i))
                }
            }
        } ?: default
    }

    private fun applySdkAutoMasking(sdkAutoMasking: JSONObject?) {
        if (sdkAutoMasking != null) {
            // A missing availability value gives 0.0, which is then applied as the new percentage.
            configurationProvider.setAutoMaskingFeatureAvailabilityPercentage(
                sdkAutoMasking.optDouble(
                    SDK_AUTOMASKING_AVAILABILITY,
                    0.0
                )
            )
            // Missing header or query arrays store empty sets, not the store's defaults. This
            // differs from the sanitization query keys.
            applyAutoMaskingHeaderKeys(sdkAutoMasking.optJSONArray(SDK_AUTOMASKING_HEADERS))
            applyAutoMaskingQueryKeys(sdkAutoMasking.optJSONArray(SDK_AUTOMASKING_QUERY_PARAMS))
        } else {
            configurationProvider.resetAutoMasking()
        }
    }

    private fun applyAutoMaskingHeaderKeys(array: JSONArray?) {
        val keys = array?.let { parseStringSet(it) } ?: emptySet()
        configurationProvider.autoMaskingBEHeaderKeys = keys
    }

    private fun applyAutoMaskingQueryKeys(array: JSONArray?) {
        val keys = array?.let { parseStringSet(it) } ?: emptySet()
        configurationProvider.autoMaskingBEQueryKeys = keys
    }

    private fun applyLogBodyConfig(nwConfig: JSONObject) {
        // Defaults to true when the key is absent.
        configurationProvider.isNetworkLogBodyEnabledByBE =
            nwConfig.optBoolean(NETWORK_LOG_BODY_KEY, true)
    }

    private companion object {
        private const val NETWORK_CONFIG_KEY = "network_config"
        private const val V2_NETWORK_CONFIG_KEY = "an_network_v2"
        private const val SDK_AUTOMASKING_KEY = "sdk_automasking"

        private const val V2_SANITIZATION_KEY = "sanitization"
        private const val V2_INTERCEPTOR_ENABLED = "enabled"
        private const val V2_INTERCEPTOR_REQUEST_BODY_CAPTURING = "req_body_cl"
        private const val V2_INTERCEPTOR_RESPONSE_BODY_CAPTURING = "res_body_cl"

        private const val V2_OK_HTTP_INTERCEPTOR_KEY = "okhttp"
        private const val V2_URL_CONNECTION_INTERCEPTOR_KEY = "urlconnection"
        private const val V2_GRPC_INTERCEPTOR_KEY = "grpc"

        private const val V2_AVAILABILITY = "enabled"
        private const val V2_GQL_AVAILABLE = "gql_enabled"
        private const val V2_MANUAL_SANITIZATION_AVAILABILITY = "man_enabled"

        private const val V2_INSTABUG_SANITIZATION_QUERY_PARAMS = "ibg_query_keys"

        private const val SDK_AUTOMASKING_AVAILABILITY = "enabled"
        private const val SDK_AUTOMASKING_HEADERS = "header_additions"
        private const val SDK_AUTOMASKING_QUERY_PARAMS = "query_additions"

        private const val TOP_W3C_EXTERNAL_TRACE_ID_AVAILABILITY =
            "w3c_external_trace_id_enabled"
        private const val TOP_W3C_GENERATED_ATTACHING =
            "w3c_generated_header"
        private const val TOP_W3C_CAPTURED_ATTACHING =
            "w3c_caught_header"

        private const val NETWORK_LOG_BODY_KEY = "log_body"
        private const val NETWORK_LOG_BODY_LIMIT_KEY = "network_log_char_limit"

        private const val DEFAULT_AVAILABILITY_PERCENTAGE = 1.0
        /**
         * This matches the store's default for v2MaxAllowedBodySizeBytes, so a missing limit key
         * stores the same value as a fresh store.
         */
        private const val DEFAULT_MAX_BODY_SIZE: Long = 10240
    }
}
