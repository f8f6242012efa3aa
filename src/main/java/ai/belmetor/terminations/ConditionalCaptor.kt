package ai.belmetor.terminations

import ai.belmetor.commons.snapshot.CaptorConfigurations
import android.content.Context
import org.json.JSONObject

/**
 * The captor before Android R, which has no exit records: each snapshot also carries its time and
 * the ANR and crash flags. A stored snapshot older than the policy's time window belongs to an
 * earlier run, so the timeline starts afresh.
 */
internal class ConditionalCaptor(
    configurations: CaptorConfigurations,
    private val validationPolicy: ValidationPolicy,
) : TerminationCaptor(configurations) {
    override fun getSnapshot(
        context: Context,
        previousTerminationJson: JSONObject?,
    ): TerminationSnapshot {
        val previous = PreAndroidRTerminationSnapshot.parse(previousTerminationJson)
            ?.takeIf { validationPolicy.isWithinTimeWindow(System.currentTimeMillis(), it.timestamp) }
        return PreAndroidRTerminationSnapshot.Factory.create(context, previous)
    }
}
