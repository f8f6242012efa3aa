/*
 * Builds a POST request that uploads one session replay file. The session id is spliced into the
 * endpoint, and the MIME type comes from the file name's extension.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.networkv2.request.FileToUpload
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.settings.SettingsManager
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

internal object ReplayUploadRequestBuilder {
    fun buildUploadRequest(
        composite: Pair<*, *>,
        fileGetter: (SessionReplayDirectory) -> File,
        endpoint: String,
    ): Request? {
        // The pair must hold the metadata first and the directory second; any other types fail
        // these casts with ClassCastException.
        val sessionData = composite.component1() as SRSessionMetadata
        val srDirectory = composite.component2() as SessionReplayDirectory

        // For token T, start 100 and part 2, the id is T-100-2; each :session_id in the endpoint
        // is replaced with it.
        val sessionId =
            "${SettingsManager.getInstance().appToken}-${sessionData.startTime}-${sessionData.partialId}"
        val requestUrl = endpoint.replace(Regex(":session_id"), sessionId)

        // Any exception from the getter or the URI parsing yields a null path and name, so the
        // method returns no request.
        val replayLogFile = runCatching {
            fileGetter(srDirectory).absolutePath.run {
                val uri = Uri.parse(this)
                uri.path to uri.lastPathSegment
            }
        }.getOrDefault(null to null)

        val filePath = replayLogFile.first
        val fileName = replayLogFile.second

        if (filePath == null || fileName == null) return null

        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName)
        val mimeType = fileExtension?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        }.orEmpty()

        return Request.Builder()
            .method("POST")
            .url(requestUrl)
            .type(2)
            .fileToUpload(
                FileToUpload(
                    "file",
                    fileName,
                    filePath,
                    mimeType,
                ),
            )
            .build()
    }
}
