/*
 * Pairs a lifecycle event kind with a weak activity reference and an optional saved-state bundle.
 */
package app.state

import android.app.Activity
import android.os.Bundle
import java.lang.ref.WeakReference

data class ActivityLifeCycleEvent(
  val state: LifecycleEvent,
  val activity: WeakReference<Activity> = WeakReference(null),
  private val saveStateInstance: Bundle? = null
)
