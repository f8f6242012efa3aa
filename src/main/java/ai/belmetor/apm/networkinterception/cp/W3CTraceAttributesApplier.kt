package ai.belmetor.apm.networkinterception.cp

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.networkinterception.APMNetworkLogWrapper

/**
 * Applies the provided [attributes] onto this wrapper.
 *
 * Rules:
 * - If [attributes] is null, no changes are applied.
 * - Non-null attributes always populate all W3C fields, regardless of flags.
 * - Synced fields are set to:
 *   - `null` when the corresponding flag/feature is off, even if attribute values exist.
 *   - The actual value only when the corresponding flag/feature is on.
 */
internal fun APMNetworkLogWrapper.applyW3CTraceAttributes(
    attributes: APMCPNetworkLog.W3CExternalTraceAttributes?,
    configsProvider: ApmConfigurationProvider,
) {
    // With null, every wrapper field stays as it was, including earlier syncable IDs.
    attributes ?: return

    // Assign all fields; only synced ones should be null when their corresponding flag is off.
    isW3CTraceIdCaptured = attributes.isCaptured
    // These are copied even when null, overwriting prior values.
    generatedW3CPid = attributes.pid
    generatedW3CTimestampSeconds = attributes.timestampSeconds
    fullyGeneratedW3CTraceId = attributes.fullyGeneratedTrace

    // Category Generated
    syncableGeneratedW3CTraceId =
        attributes.fullyGeneratedTrace
            ?.takeIf { configsProvider.isAttachingGeneratedW3CExternalTraceIdEnabled() }

    // Category Captured
    syncableCapturedW3CTraceId =
        attributes.fullyCapturedTrace
            ?.takeIf { configsProvider.isAttachingCapturedW3CExternalTraceIdEnabled() }
}
