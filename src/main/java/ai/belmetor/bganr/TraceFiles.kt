package ai.belmetor.bganr

import ai.belmetor.bganr.BackgroundAnrMigrator.Companion.TRACE_EXTENSION_VALIDATED
import java.io.File

/**
 * The trace files kept in a session directory: "<time>-trace-bl.txt" marks a session whose ANR is
 * still to be looked for; once matched to an exit record it holds that trace as
 * "<time>-trace-vld.txt", and "<time>-trace-mig.txt" once migrated.
 */
internal object TraceFiles {
    const val TRACE_EXTENSION_BASELINE = "trace-bl.txt"

    fun findBaselineTrace(sessionDir: File): File? = find(sessionDir, TRACE_EXTENSION_BASELINE)

    fun findValidatedTrace(sessionDir: File): File? = find(sessionDir, TRACE_EXTENSION_VALIDATED)

    private fun find(sessionDir: File, suffix: String): File? =
        sessionDir.listFiles()?.firstOrNull { it.isFile && it.name.endsWith("-$suffix") }
}
