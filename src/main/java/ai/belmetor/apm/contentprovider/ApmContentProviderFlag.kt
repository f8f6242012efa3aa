/*
 * Stores a boolean flag as the presence of an empty file in the app's no-backup files directory,
 * so it outlives the process without using preferences. Enabling creates the file, disabling
 * deletes it, and checking tests whether it exists. Any exception is logged, and a failed check
 * reports false.
 */
package ai.belmetor.apm.contentprovider

import ai.belmetor.apm.logger.APMLogger

import android.content.Context

import java.io.File

internal object ApmContentProviderFlag {

    @JvmStatic
    fun setFlagEnabled(context: Context, enabled: Boolean) {
        try {
            // A null directory makes a write do nothing and a read return false.
            val flagFileDir = getFlagDirectory(context) ?: return
            val flagFile = File(flagFileDir, CP_FLAG_FILENAME)
            if (enabled) {
                flagFile.createNewFile()
            } else {
                flagFile.delete()
            }
        } catch (e: Exception) {
            APMLogger.logSDKError("Error writing APM ContentProvider flag", e)
        }
    }

    @JvmStatic
    fun isFlagEnabled(context: Context): Boolean {
        return try {
            val flagFileDir = getFlagDirectory(context) ?: return false
            File(flagFileDir, CP_FLAG_FILENAME).exists()
        } catch (e: Exception) {
            APMLogger.logSDKError("Error checking APM ContentProvider flag", e)
            false
        }
    }

    private const val CP_FLAG_FILENAME = "apm_cp_enabled"

    private fun getFlagDirectory(context: Context): File? = context.noBackupFilesDir
}
