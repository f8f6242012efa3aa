/*
 * Suspending callable that runs the event's addFieldsSafely with the stored context.
 */
package app.events2

import android.content.Context

class SdkInitCoroutine(
    private val initializer: BaseEvent, private val context: Context
) {
    suspend operator fun invoke() = initializer.addFieldsSafely(context)
}
