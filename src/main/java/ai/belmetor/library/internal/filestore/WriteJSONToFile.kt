package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists
import org.json.JSONObject

/**
 * Writes a given JSONObject to a file
 */
internal class WriteJSONToFile<In : Directory> : FileOperation<In, Unit> {
    private val fileSelector: FileSelector<In>
    private val json: JSONObject

    /**
     * @param fileSelector A file selector
     * @param json A [JSONObject] to be written
     */
    constructor(fileSelector: FileSelector<In>, json: JSONObject) {
        this.fileSelector = fileSelector
        this.json = json
    }

    /**
     * Gets the [File] given from the [FileSelector] and, if it exists, overwrites it with the string
     * returned from [org.json.JSONObject.toString].
     *
     * @param input The parent [Directory] to select the file from.
     */
    override operator fun invoke(input: In) {
        runCatching {
            "[File Op] Writing JSON to file in parent directory $input".logDWithThreadName()
            // The log after this block fires both when nothing is selected and when the selected
            // file is missing, because the inner let then yields null.
            fileSelector.invoke(input)?.let { fileCandidate ->
                "[File Op] Selected $fileCandidate for operations".logVWithThreadName()
                // A missing file is never created here. outputStream() truncates an existing file,
                // so its whole content is replaced with the UTF-8 bytes of the JSON.
                fileCandidate.takeIfExists()?.let { file ->
                    file.outputStream().use { outputStream ->
                        outputStream.write(json.toString().toByteArray())
                        outputStream.flush()
                    }
                }
            } ?: "[File Op] Selected file doesn't exist".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while overwriting file.".prefixedWithT())
    }
}
