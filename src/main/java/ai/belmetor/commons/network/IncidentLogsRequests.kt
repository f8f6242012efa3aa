package ai.belmetor.commons.network

import ai.belmetor.library.model.Attachment
import ai.belmetor.library.model.State
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.request.FileToUpload
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter

/** The state's items that go with an incident's state logs rather than with its report. */
private val LOG_KEYS = setOf(
    "console_log", "instabug_log", "network_log", "user_steps", "user_events", "sessions_profiler", "visual_user_steps",
)

/**
 * Sends the logs of [state] to the incident the backend took as [token] (POST /crashes/:token/state_logs), on the
 * calling thread; a failed request throws its error.
 */
internal fun INetworkManager.sendStateLogs(token: String, state: State?) {
    val builder = Request.Builder().endpoint("/crashes/$token/state_logs").method("POST").type(1)
    state?.stateItems?.filter { it.key in LOG_KEYS }?.forEach { builder.addParameter(RequestParameter(it.key!!, it.value)) }
    requestOnSameThread(1, builder.build())
}

/**
 * Sends the file of [attachment] to the incident the backend took as [token] (POST /crashes/:token/attachments,
 * multipart), on the calling thread; a failed request throws its error.
 */
internal fun INetworkManager.sendAttachment(token: String, attachment: Attachment) {
    val path = checkNotNull(attachment.localPath)
    val file = FileToUpload("file", attachment.name ?: path.substringAfterLast('/'), path, "application/octet-stream")
    requestOnSameThread(2, Request.Builder().endpoint("/crashes/$token/attachments").method("POST").type(2).fileToUpload(file).build())
}
