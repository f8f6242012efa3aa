/*
 * Stores early crash reports as JSON files, one per id, and offers listing, reading, writing and
 * deletion. Each operation runs its body through the given execMode and first resolves the
 * directory from the factory, caching the first non-null result in a shared field. Reads and
 * deletes return null, return an empty list or do nothing when the folder is absent; only
 * writeCrash creates it.
 */
package ai.belmetor.early_crash.caching

import ai.belmetor.early_crash.threading.EarlyCrashExecutors
import ai.belmetor.library.internal.filestore.CreateNewFile
import ai.belmetor.library.internal.filestore.DeleteFile
import ai.belmetor.library.internal.filestore.DeleteOldestFilesOnLimit
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileSelector
import ai.belmetor.library.internal.filestore.JSONObjectAggregator
import ai.belmetor.library.internal.filestore.MostRecentFileSelector
import ai.belmetor.library.internal.filestore.OperationScopeBuilder
import ai.belmetor.library.internal.filestore.ReadJSONFromFile
import ai.belmetor.library.internal.filestore.WriteJSONToFile
import ai.belmetor.library.util.extenstions.deleteRecursivelyDefensive
import ai.belmetor.library.util.extenstions.mkdirsDefensive
import ai.belmetor.library.util.extenstions.takeIfExists

import org.json.JSONObject

internal class EarlyCrashFileCache(
    private val directoryFactory: EarlyCrashDirectory.EarlyCrashDirectoryFactory,
) : CacheHandler {

    /**
     * Stays null until the factory succeeds, so a failed lookup is retried on the next call.
     */
    private var directory: EarlyCrashDirectory? = null

    override fun getCrashFiles(execMode: EarlyCrashExecutors): List<String> = execMode.execute {
        directory = directory ?: directoryFactory()
        // listFiles can return null, which the elvis below turns into an empty list; 42.txt is
        // listed as 42.
        val files = directory?.takeIfExists()?.listFiles()

        files?.map { file -> file.nameWithoutExtension } ?: emptyList()
    }

    override fun getMostRecentCrash(execMode: EarlyCrashExecutors): Pair<String, JSONObject>? =
        execMode.execute {
            directory = directory ?: directoryFactory()
            directory?.takeIfExists()?.let { existingDir ->
                val mostRecentFile = MostRecentFileSelector<EarlyCrashDirectory>().invoke(existingDir)
                // Pairs the id, meaning the file name without its extension, with the parsed JSON;
                // null if no file is selected or the read yields nothing.
                mostRecentFile?.let { file ->
                    // The selector always points at the most recent file, whatever directory it is given
                    ReadJSONFromFile({ _: Directory -> file }, JSONObjectAggregator()).invoke(existingDir)
                        ?.let { crashJson -> file.nameWithoutExtension to crashJson }
                }
            }
        }

    override fun writeCrash(
        id: Long,
        crashJson: JSONObject,
        execMode: EarlyCrashExecutors,
    ) {
        execMode.executeVoid {
            directory = directory ?: directoryFactory()
            directory?.let { dir ->
                if (!dir.exists()) {
                    dir.mkdirsDefensive()
                }
                // The Long id becomes the file name, so id 42 goes to 42.txt and is later read or
                // deleted with the string 42.
                val fileSelector = createFileSelector(id.toString())

                // Both steps resolve the file through the same selector, with creation paired
                // ahead of the JSON write.
                OperationScopeBuilder(CreateNewFile(fileSelector))
                    .continueWith(WriteJSONToFile(fileSelector, crashJson)).buildAndExecute(dir)
            }
        }
    }

    override fun deleteCrash(
        id: String,
        execMode: EarlyCrashExecutors,
    ) {
        execMode.executeVoid {
            directory = directory ?: directoryFactory()
            directory?.takeIfExists()?.also { existingDir ->
                DeleteFile(createFileSelector(id)).invoke(existingDir)
            }
        }
    }

    override fun readCrash(
        id: String,
        execMode: EarlyCrashExecutors,
    ): JSONObject? = execMode.execute {
        directory = directory ?: directoryFactory()
        directory?.takeIfExists()?.let {
            ReadJSONFromFile(createFileSelector(id), JSONObjectAggregator()).invoke(it)
        }
    }

    override fun deleteOldestCrashes(
        limit: Int,
        execMode: EarlyCrashExecutors,
    ) {
        execMode.executeVoid {
            directory = directory ?: directoryFactory()
            directory?.takeIfExists()?.also { existingDir ->
                DeleteOldestFilesOnLimit<EarlyCrashDirectory>(limit).invoke(existingDir)
            }
        }
    }

    override fun clearCrashes(execMode: EarlyCrashExecutors) {
        execMode.executeVoid {
            directory = directory ?: directoryFactory()
            // Removes the folder itself, not only its files; the cached field still points at that
            // path.
            directory?.takeIfExists()?.also { it.deleteRecursivelyDefensive() }
        }
    }

    /**
     * Resolved each time the selector is invoked, and yields null when the folder does not exist.
     */
    private fun createFileSelector(id: String) = FileSelector<EarlyCrashDirectory> {
        directory = directory ?: directoryFactory()
        directory?.takeIfExists()?.getCrashFile(id)
    }
}
