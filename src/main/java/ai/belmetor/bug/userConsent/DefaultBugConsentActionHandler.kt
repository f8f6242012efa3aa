/*
 * Applies a bug's consent action codes by removing data from the bug. For drop_logs it clears the
 * logs held in the bug state and deletes plain attached files. For drop_auto_captured_media it
 * deletes visual attachment files, takes them out of the list and clears the visual user steps.
 * The codes in bug.actionTypes are handled in list order.
 */
package ai.belmetor.bug.userConsent

import ai.belmetor.bug.model.Bug
import ai.belmetor.bug.utils.BugAttachmentUtils
import ai.belmetor.library.model.Attachment
import ai.belmetor.library.util.dropLogs

internal class DefaultBugConsentActionHandler : BugConsentActionHandler {

    /**
     * The order matters. Visual files are deleted while the list still exists, and after that
     * bug.attachments is null if no attachments are left.
     */
    private fun dropAutoCapturedMedia(bug: Bug) {
        removeVisualAttachments(bug)
        clearBugAttachments(bug)
        clearVisualUserSteps(bug)
    }

    private fun removeVisualAttachments(bug: Bug) {
        val attachmentsList = bug.attachments
        val visualAttachments = mutableListOf<Attachment>()
        if (!attachmentsList.isNullOrEmpty()) {
            for (attachment in attachmentsList) {
                // Files are deleted as they are found, but the list itself is only changed after
                // the loop, because removing entries while iterating over the same list could
                // fail.
                if (attachment.type in listOf(
                        Attachment.Type.VIEW_HIERARCHY,
                        Attachment.Type.MAIN_SCREENSHOT,
                        Attachment.Type.AUTO_SCREEN_RECORDING_VIDEO,
                        Attachment.Type.VISUAL_USER_STEPS,
                    )
                ) {
                    visualAttachments.add(attachment)
                    BugAttachmentUtils.deleteFile(attachment, bug.id)
                }
            }
            attachmentsList.removeAll(visualAttachments)
        }
    }

    private fun clearBugAttachments(bug: Bug) {
        if (bug.attachments.isNullOrEmpty()) bug.attachments = null
    }

    private fun clearVisualUserSteps(bug: Bug) {
        bug.state?.let {
            it.visualUserSteps = null
        }
    }

    private fun dropLogsAndFiles(bug: Bug) {
        bug.state?.let { it.dropLogs() }
        removeAttachmentFiles(bug)
    }

    /**
     * Returns whether any file attachment was removed from the list, or null when the bug has no
     * attachment list.
     */
    private fun removeAttachmentFiles(bug: Bug): Boolean? = bug.attachments
        ?.filter { it.type == Attachment.Type.ATTACHMENT_FILE }
        ?.onEach { attachment -> BugAttachmentUtils.deleteFile(attachment, bug.id) }
        ?.toList()
        ?.let { bug.attachments.removeAll(it) }

    override fun applyActionTypes(bug: Bug) {
        bug.actionTypes
            ?.takeIf { it.isNotEmpty() }
            ?.forEach {
                // Codes other than these two fall through the when and change nothing.
                when (it) {
                    ActionType.DROP_LOGS -> dropLogsAndFiles(bug)
                    ActionType.DROP_AUTO_CAPTURED_MEDIA -> dropAutoCapturedMedia(bug)
                }
            }
    }
}
