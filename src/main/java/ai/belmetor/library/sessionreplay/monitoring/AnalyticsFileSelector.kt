/*
 * Selects, for a given session directory, its analytics file as the file to operate on.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.FileSelector
import java.io.File

internal class AnalyticsFileSelector : FileSelector<SessionDirectory> {
    override fun invoke(input: SessionDirectory): File = input.analyticsFile
}
