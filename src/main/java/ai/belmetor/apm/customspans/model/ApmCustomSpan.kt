/*
 * Times one in-flight custom span. Its start time is captured when the object is built, and end
 * reports it only once.
 */
package ai.belmetor.apm.customspans.model

import ai.belmetor.apm.ApmFacade
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.library.apichecker.APIChecker
import java.util.concurrent.atomic.AtomicBoolean

internal class ApmCustomSpan(
    private val apmImplementation: ApmFacade,
    private val name: String,
) : CustomSpan {

    private val startTimeCapture = EventTimeMetricCapture()
    private val ended = AtomicBoolean(false)

    override fun end() {
        // Only the first end call, even among concurrent ones, gets past this check. Later calls
        // return.
        if (!ended.compareAndSet(/* expect = */ false, /* update = */ true)) {
            return
        }

        // The end time is captured on the calling thread before the executor hop, so queue delay
        // does not add to the duration.
        val endTimeCapture = EventTimeMetricCapture()
        APIChecker.checkAndRunInExecutor("CustomSpan.end") {
            apmImplementation.endCustomSpan(name, startTimeCapture, endTimeCapture)
        }
    }
}
