/*
 * Formats the app flow feature's log messages as InternalLogger extensions, filling %R-style
 * placeholders with String.replace and sending the text at debug, warning or error level. Null
 * names and keys are written as empty strings, so a message never shows the word null.
 */
package ai.belmetor.apm.appflow.log

import ai.belmetor.apm.logger.internal.InternalLogger

/**
 * Logged at debug level only; for example, a count of 3 logs "Flows dropped count: 3".
 */
internal fun InternalLogger.logFlowsDroppedCount(droppedCount: Int) {
    logDebug("Flows dropped count: %R".replace("%R", droppedCount.toString()))
}

/**
 * apiName fills the single %R at the start of the message.
 */
internal fun InternalLogger.logFlowNotStarted(apiName: String) {
    logError("%R wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.corvina.example/reference#enable-or-disable-apm".replace("%R", apiName))
}

internal fun InternalLogger.logFlowAttributeValueEmpty(
    flowName: String?,
    attributeKey: String?,
) {
    // %R1 is replaced before %R2; with key "color" and flow "checkout" the text reads Flow
    // attribute "color" wasn't added to "checkout".
    logError(
        "Flow attribute \"%R1\" wasn't added to \"%R2\". Flow attribute value can't be empty string."
            .replace("%R1", attributeKey ?: "")
            .replace("%R2", flowName ?: ""),
    )
}

internal fun InternalLogger.logFlowAttributeKeyEmpty(flowName: String?) {
    logError(
        "Flow attribute wasn't added to \"%R\". Flow attribute key can't be null or empty string."
            .replace("%R", flowName ?: ""),
    )
}

internal fun InternalLogger.logFlowAttributeKeyTooLong(
    flowName: String?,
    attributeKey: String?,
) {
    logError(
        "Flow attribute \"%R1\" wasn't added to \"%R2\" as it was too long. Please limit attribute value names to 60 characters."
            .replace("%R1", attributeKey ?: "")
            .replace("%R2", flowName ?: ""),
    )
}

internal fun InternalLogger.logFlowAttributeValueTooLong(
    flowName: String?,
    attributeValue: String?,
) {
    logError(
        "Flow attribute \"%R1\" wasn't added to \"%R2\" as it was too long. Please limit attribute key names to 30 characters."
            .replace("%R1", attributeValue ?: "")
            .replace("%R2", flowName ?: ""),
    )
}

internal fun InternalLogger.logMaxAttributesReached(
    flowName: String?,
    attributeKey: String?,
    maxAttributes: Int,
) {
    // The three placeholders are filled in turn, and maxAttributes is printed as its decimal
    // string, so 20 yields "up to 20 attributes".
    logError(
        "Flow attribute \"%R1\" wasn't added to \"%R2\". Max allowed trace attributes reached. Please note that you can add up to %R3 attributes to the same flow"
            .replace("%R1", attributeKey ?: "")
            .replace("%R2", flowName ?: "")
            .replace("%R3", maxAttributes.toString()),
    )
}

internal fun InternalLogger.logFeatureDisabled(apiName: String) {
    logError(
        "%R wasn't called as the feature seems to be disabled for your Corvina company account. Please contact support for more information.".replace(
            "%R",
            apiName,
        ),
    )
}

internal fun InternalLogger.logFlowNameEmpty() {
    logError("flow wasn't created. flow name can't be empty or null.")
}

internal fun InternalLogger.logFlowEndNotExisting(name: String) {
    logError("Can’t end flow, No flow existing with name %R, please start the flow by calling startFlow first.".replace("%R", name))
}

internal fun InternalLogger.logFlowNotExisting(name: String) {
    logError("Can’t set flow attribute, No flow existing with name %R, please start the flow by calling startFlow first.".replace("%R", name))
}

/**
 * Logged at warning level, whereas every other message here except the dropped count is logged as
 * an error.
 */
internal fun InternalLogger.logFlowTruncated(name: String) {
    logWarning(
        "Flow %R was truncated as it was too long. Please limit trace names to 150 characters. please refer to the docs (https://docs.corvina.example/docs/android-app-flows)".replace(
            "%R",
            name,
        ),
    )
}

internal fun InternalLogger.logFlowAlreadyStarted(name: String) {
    logError("A flow with name %R already started, It will be abandoned and a new flow with the same name will be started.".replace("%R", name))
}
