package ai.belmetor.library.util

import ai.belmetor.library.Feature
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.model.ConsoleLog
import ai.belmetor.library.model.Report
import ai.belmetor.library.model.State
import android.net.Uri

private fun State.appendConsoleLogs(reportConsoleLogs: List<ConsoleLog>) =
    this.appendConsoleLog(reportConsoleLogs)

/**
 * New tags go after the existing ones. For example, existing "a, b" plus new ["c"] gives "a, b,
 * c". Null or blank existing tags are replaced by the new ones.
 */
private fun State.appendTags(reportTags: List<String>) =
    reportTags.joinToString(", ").let { newTags ->
        val currentTags: String? = tags?.takeIf { it.isNotBlank() }
        // Appending new tags to the existing ones keeping the order of existing tags
        this.tags = currentTags?.let { if (newTags.isEmpty()) it else "$it, $newTags" } ?: newTags
    }

private fun State.appendUserAttributes(attributes: HashMap<String, String>) {
    // The State's attributes are overwritten with whatever the helper returns for the given map.
    this.userAttributes = ReportHelper.getUserAppendedAttributes(attributes)
}

private fun State.appendUserData(reportUserData: String?) =
    reportUserData?.takeIf {
        // User data is copied only when the USER_DATA feature is enabled. Otherwise, or when it is
        // null, the existing userData stays.
        InstabugCore.getFeatureState("USER_DATA") == Feature.State.ENABLED
    }?.let { userData = it }

/**
 * Clears the logs held by the State: network logs, debug logs, console logs, user steps and user events.
 */
internal fun State.dropLogs() {
    // Each text-based log is reset to an empty JSON array rather than to null.
    setNetworkLogs("[]") // Clear network logs
    setInstabugLog("[]") // Clear debug logs
    clearConsoleLogs() // Clear console logs
    clearUserSteps() // Clear user steps (if applicable)
    setUserEvents("[]") // Clear user events
}

/**
 * Adds each of the given attachments as a file attachment.
 *
 * @param attachments A map where the key is the attachment URI and the value is the attachment name.
 */
private fun updateAttachments(attachments: Map<Uri, String>) {
    attachments.forEach {
        // Each entry is added through the global Belmetor API, keyed by its URI and named by its
        // value, not stored on the State.
        Belmetor.addFileAttachment(it.key, it.value)
    }
}

/**
 * Updates the State instance with data from the given [Report] object.
 *
 * @param report The [Report] object containing data to be propagated to the State instance.
 *               The method updates tags, user attributes, user data, console logs,
 *               and file attachments based on the report's content.
 */
internal fun State.updateFromReport(report: Report) {
    // Update State tags
    this.updateStateMetadataFromReport(report)
    // Update logs and attachments from the report and set them to the State
    this.updateStateLogsAndAttachmentsFromReport(report)
}

/**
 * The order is console logs, then user data, then attachments. Attachments reach the global API
 * even when user data is skipped.
 */
internal fun State.updateStateLogsAndAttachmentsFromReport(report: Report) {
    // Update logs and attachments from the report and set them to the State
    this.appendConsoleLogs(report.consoleLog)
    this.appendUserData(report.userData)
    updateAttachments(report.fileAttachments)
}

internal fun State.updateStateMetadataFromReport(report: Report) {
    // Update State tags
    this.appendTags(report.tags)
    this.appendUserAttributes(attributes = report.userAttributes)
}
