/*
 * Each public flow call is a use case. FlowUseCase first checks that APM and then the feature are
 * on, logging whichever check fails, and then normalises the flow name; each subclass then drives
 * AppFlowHandler. The handler answers null when it did nothing, so a null count is treated as 0
 * and any answer other than true is treated as failure. Starting a flow ends a running flow of the
 * same name before storing the new one. Setting an attribute tries an update first and an insert
 * second.
 */
package ai.belmetor.apm.appflow.usecases

import ai.belmetor.apm.appflow.configuration.AppFlowConfigurations
import ai.belmetor.apm.appflow.handler.AppFlowHandler
import ai.belmetor.apm.appflow.log.logFeatureDisabled
import ai.belmetor.apm.appflow.log.logFlowAlreadyStarted
import ai.belmetor.apm.appflow.log.logFlowAttributeKeyEmpty
import ai.belmetor.apm.appflow.log.logFlowAttributeKeyTooLong
import ai.belmetor.apm.appflow.log.logFlowAttributeValueEmpty
import ai.belmetor.apm.appflow.log.logFlowAttributeValueTooLong
import ai.belmetor.apm.appflow.log.logFlowEndNotExisting
import ai.belmetor.apm.appflow.log.logFlowNameEmpty
import ai.belmetor.apm.appflow.log.logFlowNotExisting
import ai.belmetor.apm.appflow.log.logFlowNotStarted
import ai.belmetor.apm.appflow.log.logFlowTruncated
import ai.belmetor.apm.appflow.log.logMaxAttributesReached
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.TimedValue

/**
 * What the flow calls share: APM and the feature must be enabled, and a flow's name is trimmed,
 * must not be blank and is cut to 150 characters.
 */
internal abstract class FlowUseCase<T>(
    protected val handler: AppFlowHandler,
    private val apmConfigurations: ApmConfigurationProvider,
    private val configurations: AppFlowConfigurations,
    protected val logger: InternalLogger,
    private val apiName: String,
) : AppFlowUseCase<T> {

    protected fun isEnabled(): Boolean = when {
        // APM is checked before the feature, so when both are off only the not-started message is
        // logged.
        !apmConfigurations.isApmEnabled() -> false.also { logger.logFlowNotStarted(apiName) }
        !configurations.enabled -> false.also { logger.logFeatureDisabled(apiName) }
        else -> true
    }

    /**
     * For example, "  checkout  " becomes "checkout". A 200-character name is logged as truncated
     * and cut to its first 150 characters. A null or blank name logs an empty-name message and
     * gives null.
     */
    protected fun validName(name: String?): String? {
        val trimmed = name?.trim()
        if (trimmed.isNullOrEmpty()) return null.also { logger.logFlowNameEmpty() }
        if (trimmed.length <= MAX_NAME_LENGTH) return trimmed
        logger.logFlowTruncated(trimmed)
        return trimmed.take(MAX_NAME_LENGTH)
    }

    private companion object {
        const val MAX_NAME_LENGTH = 150
    }
}

/** Starts a flow; one already running under the name is ended by the SDK first. */
internal class StartAppFlowUseCase(
    handler: AppFlowHandler,
    apmConfigurations: ApmConfigurationProvider,
    configurations: AppFlowConfigurations,
    logger: InternalLogger,
) : FlowUseCase<TimedValue>(handler, apmConfigurations, configurations, logger, "startFlow") {
    override fun invoke(param: TimedValue) {
        if (!isEnabled()) return
        val name = validName(param.value as? String) ?: return
        val start = param.timeCapture.timeStampMicro
        if ((handler.getFlowCountByName(name) ?: 0) > 0) {
            logger.logFlowAlreadyStarted(name)
            // The flag is set before the end stamp because both calls act on the running flow, and
            // once it is ended it no longer matches.
            handler.addFlowIntAttribute(name, 1)
            // The old flow ends at exactly the new flow's start stamp.
            handler.addFlowLongAttribute(name, start)
        }
        // An end of 0 stores the new flow as running, not ended by the SDK.
        handler.addFlowWithDuration(name, start, 0, false)
    }
}

/** Ends the running flow of the name. */
internal class EndAppFlowUseCase(
    handler: AppFlowHandler,
    apmConfigurations: ApmConfigurationProvider,
    configurations: AppFlowConfigurations,
    logger: InternalLogger,
) : FlowUseCase<TimedValue>(handler, apmConfigurations, configurations, logger, "endFlow") {
    override fun invoke(param: TimedValue) {
        if (!isEnabled()) return
        val name = validName(param.value as? String) ?: return
        // Both false and null (the handler did nothing) log the not-existing message.
        if (handler.addFlowLongAttribute(name, param.timeCapture.timeStampMicro) != true) logger.logFlowEndNotExisting(name)
    }
}

/**
 * Sets an attribute, given as (flow name, key, value), on a running flow: the key up to 30
 * characters, the value up to 60 and not empty; a null value removes the attribute.
 */
internal class SetFlowAttributeUseCase(
    handler: AppFlowHandler,
    apmConfigurations: ApmConfigurationProvider,
    private val configurations: AppFlowConfigurations,
    logger: InternalLogger,
) : FlowUseCase<TimedValue>(handler, apmConfigurations, configurations, logger, "setFlowAttribute") {
    override fun invoke(param: TimedValue) {
        if (!isEnabled()) return
        // A parameter that is not a Triple is ignored without a log.
        val (rawName, rawKey, rawValue) = param.value as? Triple<*, *, *> ?: return
        val name = validName(rawName as? String) ?: return
        val key = (rawKey as? String)?.trim()
        // A value that is not a String also becomes null, and a null value removes the attribute.
        val value = (rawValue as? String)?.trim()
        // Only the first matching branch runs. For example, a 31-character key logs too-long, and
        // a value of "  " trims to "" and logs empty-value.
        when {
            key.isNullOrEmpty() -> logger.logFlowAttributeKeyEmpty(name)
            key.length > MAX_KEY_LENGTH -> logger.logFlowAttributeKeyTooLong(name, key)
            value != null && value.isEmpty() -> logger.logFlowAttributeValueEmpty(name, key)
            value != null && value.length > MAX_VALUE_LENGTH -> logger.logFlowAttributeValueTooLong(name, value)
            (handler.getFlowCountByName(name) ?: 0) == 0 -> logger.logFlowNotExisting(name)
            value == null -> handler.addFlowStringAttribute(name, key)
            // An existing key is overwritten and nothing more happens. Otherwise the key is added,
            // and a non-true answer from the add is logged as the attribute limit being reached.
            handler.updateFlowAttribute(name, key, value) == true -> Unit
            handler.addFlowAttribute(name, key, value) != true ->
                logger.logMaxAttributesReached(name, key, configurations.maxAttributes())
        }
    }

    private companion object {
        const val MAX_KEY_LENGTH = 30
        const val MAX_VALUE_LENGTH = 60
    }
}

/** The feature went off: every stored flow is dropped. */
internal class AppFlowDisabledUseCase(private val handler: AppFlowHandler) : AppFlowUseCase<Unit> {
    override fun invoke(param: Unit) = handler.clear()
}
