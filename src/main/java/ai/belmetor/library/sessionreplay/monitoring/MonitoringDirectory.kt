/*
 * Models the sr-monitoring directory, where each subdirectory holds one session's monitoring data.
 * The provider builds a new directory object on each call, passing the session id last given to
 * setCurrentSpanId. Listing old spans skips that session's subdirectory, while spanDirectory
 * returns only it.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanProvider
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.toDirectory
import android.content.Context
import java.io.File

internal class MonitoringDirectory(
    private val currentSpanName: String?,
    parent: Directory,
) : SpanDirectory(
        parent = parent,
        specificDirName = "sr-monitoring",
    ) {
    override fun directories(): List<SessionDirectory> =
            runCatching {
                // A null listing becomes empty, and any failure is logged and reported, yielding
                // an empty list.
                listFiles { it.isDirectory && it.name != currentSpanName }
                    ?.map { SessionDirectory(it.name, this) }
                    .orEmpty()
            }.getOrLogAndReport(
                emptyList(),
                "[Monitoring] Error retrieving monitoring old spans directories".prefixedWithT(),
                tag = "BELMETOR-SR",
            )

    /**
     * Null when no current session id is set.
     */
    override fun spanDirectory(): SessionDirectory? {
        return currentSpanName?.let { SessionDirectory(it, this) }
    }

    class MonitoringDirectoryProvider(
        private val ctxGetter: () -> Context?,
        private val rootDirGetter: (Context) -> File?,
    ) : SpanProvider<MonitoringDirectory> {
        /**
         * Copied into each directory built afterwards, so changing it leaves directories already
         * returned unchanged.
         */
        private var currentSessionId: String? = null

        override fun invoke(): MonitoringDirectory? {
            val context = ctxGetter()
            // Null whenever the context, the root directory or its conversion to a Directory is
            // null.
            return context?.let { rootDirGetter(it) }?.toDirectory()?.let {
                MonitoringDirectory(
                    currentSessionId,
                    it,
                )
            }
        }

        override fun setCurrentSpanId(spanId: String?) {
            currentSessionId = spanId
        }
    }
}
