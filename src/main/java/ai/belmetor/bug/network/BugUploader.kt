package ai.belmetor.bug.network

import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.model.Bug
import ai.belmetor.bug.utils.BugReportPaths
import ai.belmetor.commons.network.idOrNull
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.FileToUpload
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import ai.belmetor.library.networkv2.request.getTokenFromState
import ai.belmetor.library.networkv2.request.updateDelayedReportedAt
import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends a saved report in three steps, each kept in bugs_table once the backend took it: POST
 * /bugs with the message and the state, POST /bugs/:token/state_logs with the state's logs, then
 * each file of the report's directory to POST /bugs/:token/attachments. When all went, the row
 * and the directory are deleted. Requests go with the network manager's retries; a step that still
 * fails throws and the report stays where it got to.
 */
internal class BugUploader(private val networkManager: INetworkManager = ServiceLocator.getNetworkManager()) {

    fun upload(context: Context, bug: Bug) {
        val db = ServiceLocator.getBugReportsDbHelper()
        if (bug.bugState == Bug.BugState.READY_TO_BE_SENT) {
            val request = reportRequest(bug).let { if (bug.connectionError != null) it.updateDelayedReportedAt() else it }
            val response = try {
                send(REQUEST_TYPE_NORMAL, request)
            } catch (error: IOException) {
                bug.connectionError = error.toString()
                db.updateProgress(bug)
                throw error
            }
            bug.temporaryServerToken = response.idOrNull() ?: throw IOException("No id for bug ${bug.id}")
            bug.bugState = Bug.BugState.LOGS_READY_TO_BE_UPLOADED
            db.updateProgress(bug)
        }
        if (bug.bugState == Bug.BugState.LOGS_READY_TO_BE_UPLOADED) {
            send(REQUEST_TYPE_NORMAL, logsRequest(bug))
            bug.bugState = Bug.BugState.ATTACHMENTS_READY_TO_BE_UPLOADED
            db.updateProgress(bug)
        }
        val directory = File(BugReportPaths.getBugReportDirectory(context, bug.id)!!)
        directory.listFiles()?.sortedBy { it.name }?.forEach { file ->
            send(REQUEST_TYPE_MULTIPART, attachmentRequest(bug, file))
            file.delete()
        }
        directory.delete()
        db.delete(bug.id)
    }

    private fun builder(bug: Bug, endpoint: String) = Request.Builder()
        .endpoint(endpoint)
        .method("POST")
        .getTokenFromState(bug.state)

    private fun reportRequest(bug: Bug): Request {
        val state = JSONObject()
        bug.state?.stateItems?.filter { it.key !in LOG_KEYS }?.forEach { state.put(it.key, it.value) }
        return builder(bug, "/bugs")
            .type(REQUEST_TYPE_NORMAL)
            .addParameter(RequestParameter("title", bug.message ?: ""))
            .addParameter(RequestParameter("type", bug.bugType))
            .addParameter(RequestParameter("state", state))
            .addParameter(RequestParameter("actionable_consents", JSONArray(bug.actionTypes.orEmpty())))
            .build()
    }

    private fun logsRequest(bug: Bug): Request {
        val builder = builder(bug, "/bugs/${bug.temporaryServerToken}/state_logs").type(REQUEST_TYPE_NORMAL)
        bug.state?.stateItems?.filter { it.key in LOG_KEYS }?.forEach { builder.addParameter(RequestParameter(it.key!!, it.value)) }
        return builder.build()
    }

    private fun attachmentRequest(bug: Bug, file: File): Request = builder(bug, "/bugs/${bug.temporaryServerToken}/attachments")
        .type(REQUEST_TYPE_MULTIPART)
        .fileToUpload(FileToUpload("file", file.name, file.path, "application/octet-stream"))
        .build()

    /**
     * Sends on the feature's network thread, with the retries the network manager gives the bug
     * endpoints, and waits for the outcome.
     */
    private fun send(type: Int, request: Request): RequestResponse {
        val answer = CompletableFuture<RequestResponse>()
        networkManager.doRequest(FEATURE, type, request, object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse) {
                answer.complete(response)
            }

            override fun onFailed(error: Throwable) {
                answer.completeExceptionally(error)
            }
        })
        return try {
            answer.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    private companion object {
        const val FEATURE = "BUG_REPORTING"
        const val REQUEST_TYPE_NORMAL = 1
        const val REQUEST_TYPE_MULTIPART = 2

        /** The state's items that go with the state logs rather than with the report. */
        val LOG_KEYS = setOf(
            "console_log", "instabug_log", "network_log", "user_steps", "user_events", "sessions_profiler",
            "visual_user_steps",
        )
    }
}
