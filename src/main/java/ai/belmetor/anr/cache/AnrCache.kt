/*
 * Keeps ANR incidents on disk as JSON between detection and upload, one incident directory each
 * under the crashes internal directory. store writes the file, files() finds the ANR directories
 * that still hold it, getAll reads them back in file-modification order, and delete removes the
 * whole directory. store, count, getAll and delete are synchronized on this object, so a write, a
 * listing and a delete never run at once. Without an application context, writes and deletes do
 * nothing and reads return nothing.
 */
package ai.belmetor.anr.cache

import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.commons.caching.DiskHelper
import ai.belmetor.commons.logging.logError
import ai.belmetor.commons.models.Incident
import ai.belmetor.commons.models.IncidentMetadata
import ai.belmetor.library.Belmetor
import ai.belmetor.library.model.State
import android.content.Context
import android.net.Uri
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * The ANRs waiting for upload, each kept as "anr.json" in its incident directory (with its state
 * file beside it), with its attachments' paths and, once the backend took it, its server token.
 */
internal object AnrCache {
    /**
     * A directory without this file is skipped by files(), even when its name carries the ANR
     * prefix.
     */
    private const val FILE = "anr.json"

    /**
     * Keeps a detected ANR (the watchdog's).
     */
    @JvmStatic
    fun add(anr: AnrIncident) = store(anr)

    /**
     * Keeps an ANR found in the exit records at start.
     */
    @JvmStatic
    fun save(anr: AnrIncident) = store(anr)

    /**
     * Creates the directory if needed and overwrites the whole file, so storing the same ANR again
     * after its token is set replaces the earlier record. Write and serialization errors are
     * logged, not thrown.
     */
    @JvmStatic
    @Synchronized
    fun store(anr: AnrIncident) {
        // Without a context the ANR is not kept at all, and nothing is logged.
        val context = Belmetor.getApplicationContext() ?: return
        runCatching {
            val dir = anr.getSavingDirOnDisk(context).apply { mkdirs() }
            File(dir, FILE).writeText(toJson(anr).toString())
        }.onFailure { logError("Couldn't cache ANR ${anr.incidentId}", it) }
    }

    /**
     * Counts directories whose file exists, including files that read() would fail to parse.
     */
    @JvmStatic
    @Synchronized
    fun count(): Int = files().size

    /**
     * The cached ANRs, oldest first.
     */
    @JvmStatic
    @Synchronized
    fun getAll(): List<AnrIncident> = files().sortedBy { it.lastModified() }.mapNotNull { read(it) }

    /**
     * Removes the state file and every other file in the incident directory along with anr.json.
     */
    @JvmStatic
    @Synchronized
    fun delete(anr: AnrIncident) {
        val context = Belmetor.getApplicationContext() ?: return
        anr.getSavingDirOnDisk(context).deleteRecursively()
    }

    /**
     * listFiles returns null when the directory is missing or unreadable, and orEmpty turns that
     * into an empty list.
     */
    private fun files(): List<File> {
        val context: Context = Belmetor.getApplicationContext() ?: return emptyList()
        return DiskHelper.getCrashesInternalDirectory(context)
            .listFiles { dir -> dir.isDirectory && dir.name.startsWith("${Incident.Type.ANR.name}_") }
            ?.map { File(it, FILE) }
            ?.filter { it.exists() }
            .orEmpty()
    }

    /**
     * org.json drops a key whose value is null, so a null state or token is left out; read() turns
     * both back into null, but absent text fields come back as empty strings.
     */
    private fun toJson(anr: AnrIncident): JSONObject = JSONObject()
        .put("id", anr.incidentId)
        .put("uuid", anr.metadata.uuid)
        .put("type", anr.type.name)
        .put("stack_trace", anr.stackTrace)
        .put("threads", anr.threads)
        .put("message", anr.message)
        .put("sequence", anr.sequence)
        .put("version", anr.version)
        .put("state", anr.state?.toJson())
        .put("attachments", JSONArray(anr.getAttachments().map { it.localPath }))
        .put("token", anr.temporaryServerToken)

    /**
     * A missing id, uuid or type, an unknown type name, or malformed JSON makes this return null
     * after logging. getAll then skips that file, which stays on disk.
     */
    private fun read(file: File): AnrIncident? = runCatching {
        val json = JSONObject(file.readText())
        AnrIncident(json.getString("id"), IncidentMetadata.Factory.create(json.getString("uuid"))).apply {
            setType(Incident.Type.valueOf(json.getString("type")))
            stackTrace = json.optString("stack_trace")
            threads = json.optString("threads")
            message = json.optString("message")
            sequence = json.optInt("sequence")
            // Records without a version read as "v1".
            version = json.optString("version", "v1")
            state = json.optString("state").takeIf { it.isNotEmpty() }?.let { State().apply { fromJson(it) } }
            temporaryServerToken = json.optString("token", null)
            val paths = json.optJSONArray("attachments") ?: JSONArray()
            // Attachments are re-attached from their saved paths without checking that the files
            // still exist.
            for (i in 0 until paths.length()) attachFile(Uri.fromFile(File(paths.getString(i))))
        }
    }.onFailure { logError("Couldn't read cached ANR ${file.parentFile?.name}", it) }.getOrNull()
}
