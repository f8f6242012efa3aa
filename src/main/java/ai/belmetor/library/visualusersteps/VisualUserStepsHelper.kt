package ai.belmetor.library.visualusersteps

import ai.belmetor.library.interactionstracking.PrivateViewChecker
import android.content.Context
import android.net.Uri
import android.view.View
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Helpers the reports use for their visual user steps.
 */
object VisualUserStepsHelper {

    /**
     * The zip of an incident's repro screenshots; the SDK writes it unencrypted.
     */
    class ZippedScreenshots(val uri: Uri?, val isUriEncrypted: Boolean)

    /**
     * True for a view the app marked private, or one inside such a view.
     */
    @JvmStatic
    fun isPrivateView(view: View): Boolean = with(PrivateViewChecker) { view.isInsidePrivateView() }

    /**
     * Zips the screenshots in screenshotsDir into the cache directory, named after the incident;
     * the uri is null when there is nothing to zip or zipping fails.
     */
    @JvmStatic
    fun getVisualUserStepsFile(context: Context, incidentId: String, screenshotsDir: File): ZippedScreenshots {
        val files = screenshotsDir.listFiles()?.filter { it.isFile }.orEmpty()
        if (files.isEmpty()) return ZippedScreenshots(null, false)
        val zip = File(context.cacheDir, "${incidentId}_visual_user_steps.zip")
        return runCatching {
            ZipOutputStream(FileOutputStream(zip)).use { out ->
                files.forEach { file ->
                    out.putNextEntry(ZipEntry(file.name))
                    FileInputStream(file).use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            ZippedScreenshots(Uri.fromFile(zip), false)
        }.getOrElse {
            zip.delete()
            ZippedScreenshots(null, false)
        }
    }
}
