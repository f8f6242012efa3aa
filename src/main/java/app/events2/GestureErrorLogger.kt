package app.events2

import app.state.Log2
import kotlinx.coroutines.flow.FlowCollector

class GestureErrorLogger {

    var error: Throwable? = null

    /**
     * Stores the error first, then logs it.
     */
    suspend operator fun invoke(
        flow: FlowCollector<MotionEventWrapper>,
        t: Throwable
    ) {
        this.error = t
        invoke(flow)
    }

    /**
     * Logs the last stored error, if any; nothing is emitted.
     */
    suspend operator fun invoke(flow: FlowCollector<MotionEventWrapper>) {
        val error = this.error
        if (error != null) {
            Log2.logError("GestureEventDetector", error.message)
        }
    }

}
