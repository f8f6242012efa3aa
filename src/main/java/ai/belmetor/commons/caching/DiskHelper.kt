package ai.belmetor.commons.caching

import ai.belmetor.library.internal.storage.DiskUtils
import ai.belmetor.library.util.FileUtils
import ai.belmetor.library.visualusersteps.VisualUserStepsHelper
import android.content.Context
import java.io.File

object DiskHelper {
    /**
     * Create a '.nomedia' file in the given directory, if not exist.
     *
     * @param parentDir the directory to create the '.nomedia' file in
     */
    private fun createNoMediaFile(parentDir: File) {
        runCatching { // Failures are ignored
            // Any failure is swallowed, so a missing or unwritable directory never makes directory
            // lookup throw; an existing marker is left untouched.
            val file = File(parentDir, ".nomedia")
            if (!file.exists()) file.createNewFile()
        }
    }

    /**
     * Retrieves the crashes directory inside the internal Belmetor directory. If the folder doesn't exist, it'll be
     * created.
     *
     * @param ctx : The application context.
     * @return The crash report directory.
     */
    @JvmStatic
    fun getCrashesInternalDirectory(ctx: Context): File {
        val directory = File(DiskUtils.getInstabugInternalDirectory(ctx), "crash-reports")

        // The mkdirs result is not checked, so the returned directory may still not exist.
        if (!directory.exists()) {
            directory.mkdirs()
        }
        // Android's media scanner skips folders with a .nomedia file, which keeps crash
        // screenshots out of galleries.
        createNoMediaFile(directory)

        return directory
    }

    /**
     * Retrieves the directory used to save state, attachments, and data for one incident.
     * Note that the incident directory is organized directly under directory retrieved from [getCrashesInternalDirectory], and prefixing the
     * directory name with the given prefix.
     *
     * @param ctx        : The application context.
     * @param prefix     : The prefix for the saving directory's name.
     * @param incidentId : The incident's ID for the saving directory's name suffix.
     * @return The incident specific saving directory.
     */
    @JvmStatic
    fun getIncidentSavingDirectory(ctx: Context, prefix: String, incidentId: String): File {
        // Only builds the path; e.g. prefix "crash" and id "42" give crash-reports/crash_42, which
        // is not created here.
        return File(getCrashesInternalDirectory(ctx), prefix + "_" + incidentId)
    }

    @JvmStatic
    fun getIncidentStateFile(savingDir: File, prefix: String): File {
        // The millisecond timestamp keeps names apart across calls, e.g. "state_<millis>.txt"; two
        // calls within one millisecond yield the same file.
        return File(savingDir, prefix + "_" + System.currentTimeMillis() + ".txt")
    }

    @JvmStatic
    fun getIncidentStateFileJson(savingDir: File, prefix: String): File {
        return File(savingDir, prefix + "_" + System.currentTimeMillis() + ".json")
    }

    /**
     * Moves the repro screenshots .zip file of the given incident into the saving directory.
     *
     * @param ctx            : The application context.
     * @param incidentId     : The ID of the incident the screenshots belong to.
     * @param savingDir      : The directory the .zip file is moved to.
     * @param screenshotsDir : The directory holding the screenshots.
     * @return The path of the moved .zip file paired with whether its uri is encrypted.
     */
    @JvmStatic
    fun getReproScreenshotsZipPath(
        ctx: Context,
        incidentId: String,
        savingDir: File,
        screenshotsDir: File,
    ): Pair<String?, Boolean> {
        val processedUri = VisualUserStepsHelper.getVisualUserStepsFile(ctx, incidentId, screenshotsDir)
        val tempZipFileUri = processedUri.uri

        // Trailing separator marks the destination as a directory path inside savingDir.
        val zipPath = FileUtils.copyAndDeleteOriginalFile(ctx, tempZipFileUri?.path, "${savingDir.absolutePath}/")

        // The encryption flag comes from the processed uri, not from the copied file.
        return zipPath to processedUri.isUriEncrypted
    }
}
