/*
 * Starts SdkInitCoroutine for one event in the given scope and stores the resulting Job in the
 * event's collectionJob.
 */
package app.events2

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JobLauncher(
    private val event: BaseEvent,
    private val context: Context,
) {
    fun start(scope: CoroutineScope) {
        event.collectionJob = scope.launch { SdkInitCoroutine(event, context)() }
    }
}
