package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.takeIfExists
import org.json.JSONObject
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * A File operation that reads a [JSONObject] from each line of a [File], decodes it, and then produces
 * the result in the form of the given `DataAggregator`.
 *
 * @param fileSelector A [FileSelector]
 * @param aggregator A [DataAggregator] that reads each line as a [JSONObject] and then aggregates
 * and stores each read line according to the implementation's algorithm.
 */
internal class ReadJSONFromFile<In : Directory, Out> :
    FileOperation<In, Out?> {

    private val fileSelector: FileSelector<In>
    private val aggregator: DataAggregator<Out>

    /**
     * @param fileSelector A [FileSelector]
     * @param aggregator A [DataAggregator] that reads each line as a [JSONObject] and then aggregates
     * and stores each read line according to the implementation's algorithm.
     */
    constructor(fileSelector: FileSelector<In>, aggregator: DataAggregator<Out>) {
        this.fileSelector = fileSelector
        this.aggregator = aggregator
    }

    /**
     * Reads the [JSONObject]s from the returned [File] from [fileSelector]
     * and then decodes them and then returns the result as a [Out]
     *
     * @return A [Out] object if exists
     */
    override operator fun invoke(input: In): Out? {
        // Captured before reading. JSONArrayAggregator returns its live array, so after a failure
        // partway through, the lines already added are still in this default.
        val defaultValue = aggregator.aggregate()
        return runCatching {
            var found = false
            "[File Op] Reading JSON from file in parent directory $input".logDWithThreadName()
            fileSelector(input)?.let { fileCandidate ->
                "[File Op] Selected $fileCandidate for operations".logVWithThreadName()
                fileCandidate.takeIfExists()?.let { file ->
                    BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { reader ->
                        while (true) {
                            val line = reader.readLine() ?: break
                            // Each line must hold one complete JSON object. A blank or malformed
                            // line throws and ends the read.
                            aggregator.add(JSONObject(line))
                        }
                    }
                    // Set only when an existing file was read to the end. It affects the log
                    // message only.
                    found = true
                }
            }.also {
                if (!found) {
                    "[File Op] Selected file for operations doesn't exist".logDWithThreadName()
                }
            }
            // Aggregator state persists across calls, so reusing one instance adds to what earlier
            // reads stored.
            aggregator.aggregate()
        }.getOrLogAndReport(
            defaultValue,
            "[File Op] Error while Reading JSON from file".prefixedWithT()
        )
    }
}
