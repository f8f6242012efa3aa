/*
 * Reads every batch file in a directory, oldest first, and feeds each line to the aggregator as a
 * JSON object. It then returns the aggregator's combined result. If anything throws, the fallback
 * given to getOrLogAndReport is the aggregate of whatever was added before the failure.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.takeIfExists
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import org.json.JSONObject

internal class BatchedLogsReader(private val aggregator: DataAggregator<*>) : FileOperation<Directory, Any?> {

    public override fun invoke(input: Directory): Any? =
        runCatching {
            "[File Op] Reading batched logs from directory $input".logDWithThreadName()
            // The chain becomes null when the directory is missing or listFiles returns null. Only
            // then does the trailing elvis branch log, and aggregate() still runs on the
            // aggregator's current content.
            input.takeIfExists()
                ?.listFiles()
                .also { "[File Op] Found ${it?.size ?: 0} batch files".logVWithThreadName() }
                ?.let {
                    if (it.size > 1) {
                        // Ascending modification time puts the oldest batch first. For example,
                        // files modified at 50 and 100 are read in that order.
                        it.sortBy(File::lastModified)
                    }
                    // The sequence is lazy, so each reader is opened only when forEach reaches its
                    // file.
                    it.asSequence()
                }
                ?.map {
                    BufferedReader(
                        InputStreamReader(FileInputStream(it), Charsets.UTF_8),
                        DEFAULT_BUFFER_SIZE,
                    )
                }?.forEach {
                    it.use {
                        var line: String? = it.readLine()
                        while (line != null) {
                            // Each line must hold one JSON object, as writeLog produces. A blank
                            // or malformed line throws JSONException, which ends the whole read,
                            // though use still closes the file.
                            aggregator.add(JSONObject(line))
                            line = it.readLine()
                        }
                    }
                } ?: "[File Op] Input director does not exist".logDWithThreadName()
            return@runCatching aggregator.aggregate()
        }.getOrLogAndReport(
            aggregator.aggregate(),
            "[File Op] Failed to read batched logs (Hub Op).",
        )
}
