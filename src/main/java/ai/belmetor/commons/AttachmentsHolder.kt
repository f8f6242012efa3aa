package ai.belmetor.commons

import ai.belmetor.library.model.Attachment
import android.net.Uri

/**
 * An incident's attachments: files on disk, each with its kind.
 */
interface AttachmentsHolder {
    fun getAttachments(): List<Attachment>

    fun setAttachments(attachments: List<@JvmSuppressWildcards Attachment>)

    fun addAttachment(attachmentPath: Uri, type: Attachment.Type, shouldCompress: Boolean)
}

class BasicAttachmentsHolder : AttachmentsHolder {
    private val attachments = mutableListOf<Attachment>()

    override fun getAttachments(): List<Attachment> = attachments

    override fun setAttachments(attachments: List<@JvmSuppressWildcards Attachment>) {
        this.attachments.clear()
        this.attachments.addAll(attachments)
    }

    /**
     * The attachment is named after the file's last path segment. Attachment holds no compression
     * flag, so shouldCompress is not kept.
     */
    override fun addAttachment(attachmentPath: Uri, type: Attachment.Type, shouldCompress: Boolean) {
        attachments.add(
            Attachment().apply {
                name = attachmentPath.lastPathSegment
                localPath = attachmentPath.path
                this.type = type
            }
        )
    }
}
