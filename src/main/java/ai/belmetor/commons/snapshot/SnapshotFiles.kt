package ai.belmetor.commons.snapshot

import java.io.File
import org.json.JSONObject

/**
 * The file's text as a JSON object; null when it cannot be read or parsed.
 */
fun readJsonObject(file: File): JSONObject? = runCatching { JSONObject(file.readText()) }.getOrNull()

fun writeString(file: File, text: String) {
    file.parentFile?.mkdirs()
    file.writeText(text)
}

/**
 * Renames this file within its directory, keeping the part of its name before the first '-' and
 * putting [suffix] after it, e.g. "123-trace.txt".rename("trace-mig.txt") gives "123-trace-mig.txt".
 */
fun File.rename(suffix: String): File {
    val target = File(parentFile, "${name.substringBefore('-')}-$suffix")
    renameTo(target)
    return target
}
