package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.model.State
import java.util.concurrent.Future

/**
 * A store that adds its logs to a report's state.
 */
internal interface ReportContributor {
    fun contribute(report: State, spanSelector: SpanSelector<HubDirectory, Directory?>): Future<out Any>
}
