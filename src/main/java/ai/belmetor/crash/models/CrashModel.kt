package ai.belmetor.crash.models

import ai.belmetor.commons.caching.DiskHelper
import ai.belmetor.commons.models.Incident
import ai.belmetor.commons.models.IncidentMetadata
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.model.Attachment
import ai.belmetor.library.model.State
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * One crash report: its message (the error JSON) and threads, the state at crash time and its
 * attachments. The message is kept in crashes_table, the rest in the crash's directory.
 */
internal class CrashModel(
    override val metadata: IncidentMetadata,
    override val type: Incident.Type,
    var state: State?,
) : Incident {
    val id: String
        get() = metadata.uuid

    var crashMessage: String? = null
        private set

    var threads: String? = null
        private set

    var status: CrashReportStatus = CrashReportStatus.NOT_AVAILABLE
        private set

    var isSynced: Boolean = false
        private set

    var temporaryServerToken: String? = null

    private val attachmentList = mutableListOf<Attachment>()

    val attachments: List<Attachment>
        get() = attachmentList

    /**
     * The crash's error JSON, which the "crash sent" metadata is read from.
     */
    val metadataJson: String?
        get() = crashMessage

    fun setCrashMessage(message: String) = apply { crashMessage = message }

    fun setThreads(threads: String?) = apply { this.threads = threads }

    fun setStatus(status: CrashReportStatus) = apply { this.status = status }

    fun setSynced(synced: Boolean) = apply { isSynced = synced }

    fun addAttachment(uri: Uri) {
        attachmentList.add(
            Attachment().apply {
                name = uri.lastPathSegment
                localPath = uri.path
                type = Attachment.Type.ATTACHMENT_FILE
            }
        )
    }

    override fun getSavingDirOnDisk(ctx: Context): File =
        DiskHelper.getIncidentSavingDirectory(ctx, PREFIX, id)

    private fun toJson(): JSONObject = JSONObject()
        .put(KEY_TYPE, type.name)
        .put(KEY_THREADS, threads)
        .put(KEY_STATUS, status.name)
        .put(KEY_SYNCED, isSynced)
        .put(KEY_TOKEN, temporaryServerToken)
        .put(KEY_ATTACHMENTS, JSONArray(attachmentList.map { it.localPath }))

    enum class CrashReportStatus { NOT_AVAILABLE, READY_TO_BE_SENT, LOGS_READY_TO_BE_UPLOADED, ATTACHMENTS_READY_TO_BE_UPLOADED }

    /**
     * Makes a new report with a fresh id from the state taken at crash time.
     */
    class CrashReportBuilder {
        fun build(state: State?, context: Context, isHandled: Boolean, isEarly: Boolean): CrashModel? =
            CrashModel(
                IncidentMetadata.Factory.create(),
                if (isHandled) Incident.Type.NonFatalCrash else Incident.Type.FatalCrash,
                state,
            ).takeIf { !isEarly || state != null }
    }

    companion object {
        private const val PREFIX = "crash"
        private const val TABLE = "crashes_table"
        private const val DETAILS_FILE = "crash.json"
        private const val KEY_TYPE = "type"
        private const val KEY_THREADS = "threads"
        private const val KEY_STATUS = "status"
        private const val KEY_SYNCED = "synced"
        private const val KEY_TOKEN = "temporary_server_token"
        private const val KEY_ATTACHMENTS = "attachments"

        /**
         * Drops what was stored for this crash before, so a following save writes it anew.
         */
        @JvmStatic
        fun clear(crash: CrashModel) {
            val database = DatabaseManager.getInstance().openDatabase()
            try {
                database.delete(TABLE, "crash_id = ?", arrayOf(crash.id))
            } finally {
                database.close()
            }
        }

        /**
         * Stores the message in crashes_table, and the state and details in the crash's directory.
         */
        @JvmStatic
        fun save(crash: CrashModel, context: Context) {
            val database = DatabaseManager.getInstance().openDatabase()
            try {
                database.insert(
                    TABLE,
                    null,
                    ContentValues().apply {
                        put("crash_id", crash.id)
                        put("crash_message", crash.crashMessage)
                    },
                )
            } finally {
                database.close()
            }
            val dir = crash.getSavingDirOnDisk(context).apply { mkdirs() }
            crash.state?.let { state ->
                // One state file per crash: a later save writes over the one made first.
                val stateFile = dir.listFiles { file -> file.name.startsWith("crash_state_") }?.firstOrNull()
                    ?: DiskHelper.getIncidentStateFile(dir, "crash_state")
                stateFile.writeText(state.toJson())
                state.setUri(Uri.fromFile(stateFile))
            }
            File(dir, DETAILS_FILE).writeText(crash.toJson().toString())
        }

        /**
         * The saved crashes the backend took (they hold its token) whose state logs or attachments are still to
         * go; a crash whose row or details can't be read is left out.
         */
        @JvmStatic
        fun loadUnsynced(context: Context): List<CrashModel> = loadWaiting(context).filter { it.temporaryServerToken != null }

        /**
         * The saved crashes not synced yet, whether or not the backend took them already.
         */
        @JvmStatic
        fun loadWaiting(context: Context): List<CrashModel> = DiskHelper.getCrashesInternalDirectory(context)
            .listFiles { file -> file.isDirectory && file.name.startsWith("${PREFIX}_") }.orEmpty()
            .mapNotNull { dir -> runCatching { read(dir) }.getOrNull() }
            .filter { !it.isSynced }

        private fun read(dir: File): CrashModel {
            val details = JSONObject(File(dir, DETAILS_FILE).readText())
            val id = dir.name.removePrefix("${PREFIX}_")
            val state = dir.listFiles { file -> file.name.startsWith("crash_state_") }?.firstOrNull()
                ?.let { file -> State().apply { fromJson(file.readText()) } }
            val database = DatabaseManager.getInstance().openDatabase()
            val message = try {
                CrashLocator.cacheLimiter.getCrashMessage(id, database)
            } finally {
                database.close()
            }
            return CrashModel(IncidentMetadata.Factory.create(id), Incident.Type.valueOf(details.getString(KEY_TYPE)), state)
                .setCrashMessage(message)
                .setThreads(details.optString(KEY_THREADS, null))
                .setStatus(CrashReportStatus.valueOf(details.getString(KEY_STATUS)))
                .setSynced(details.optBoolean(KEY_SYNCED))
                .apply {
                    temporaryServerToken = details.optString(KEY_TOKEN, null)
                    val paths = details.optJSONArray(KEY_ATTACHMENTS) ?: JSONArray()
                    for (i in 0 until paths.length()) addAttachment(Uri.fromFile(File(paths.getString(i))))
                }
        }
    }
}
