/*
 * Models the hub's "data-hub" directory, whose subdirectories are named by launch id. A factory
 * builds it using whichever span id is current at that moment.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanProvider
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.toDirectory
import android.content.Context
import java.io.File

internal class HubDirectory(
    parent: Directory,
    private val launchId: String?
) : SpanDirectory(parent, "data-hub") {

    /**
     * Lists every subdirectory except the current launch's; for example, children a and b with
     * launchId b give [a]. A null listing or any error yields an empty list.
     */
    override fun directories(): List<HubSubdirectory> {
        return runCatching {
            // Keeps only sibling directories of the current ALID subdirectory
            listFiles { file -> file.isDirectory && file.name != launchId }?.map { file ->
                HubSubdirectory(parent = this, launchId = file.name)
            } ?: emptyList()
        }.getOrLogAndReport(
            fallback = emptyList(),
            message = "Error while getting hub old directories."
        )
    }

    /**
     * Null when no launch id was supplied.
     */
    override fun spanDirectory(): HubSubdirectory? {
        return launchId?.let {
            HubSubdirectory(parent = this, launchId = launchId)
        }
    }

    class HubDirectoryFactory(private val ctxGetter: () -> Context?, private val rootDirGetter: (Context) -> File?) :
        SpanProvider<HubDirectory> {
        private var currentSpanId: String? = null
        /**
         * Returns null when no context or root directory is available. The new HubDirectory
         * captures currentSpanId as of this call, so setCurrentSpanId has to be called first.
         */
        override fun invoke(): HubDirectory? {
            val ctx = ctxGetter() ?: return null
            val rootDir = rootDirGetter(ctx)
            return rootDir?.toDirectory()?.let {
                HubDirectory(parent = it, launchId = currentSpanId)
            }
        }

        override fun setCurrentSpanId(spanId: String?) {
            currentSpanId = spanId
        }
    }
}
