/*
 * Turns every activity lifecycle callback into an ActivityLifeCycleEvent published through
 * AppState.lifecycleValue(), so observers of that value see each transition in the order the
 * platform reports it. Activities are held only through WeakReference, so an event kept by a
 * listener does not keep its activity alive. On resume, the app-wide state is moved from
 * background to foreground before the resume event is published.
 */
package app.state

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

class ActivityTracker : Application.ActivityLifecycleCallbacks {

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    // Only the create and save-instance events carry a Bundle; every other event leaves it null.
    AppState.lifecycleValue().setValue(
      ActivityLifeCycleEvent(
        LifecycleEvent.ON_CREATED,
        activity = WeakReference(activity),
        saveStateInstance = savedInstanceState
      )
    )
  }

  override fun onActivityDestroyed(activity: Activity) {
    AppState.lifecycleValue().setValue(
      ActivityLifeCycleEvent(LifecycleEvent.ON_DESTROYED, activity = WeakReference(activity))
    )
  }

  override fun onActivityPaused(activity: Activity) {
    AppState.lifecycleValue().setValue(
      ActivityLifeCycleEvent(LifecycleEvent.ON_PAUSED, activity = WeakReference(activity))
    )
  }

  override fun onActivityResumed(activity: Activity) {
    // Only a background state is switched. Any other state, including null, is left alone, so
    // resuming while already in the foreground does not republish the state.
    if (AppState.stateValue().value == StateKey.ON_BACKGROUND)
      AppState.stateValue().setValue(StateKey.ON_FOREGROUND)
    AppState.lifecycleValue().setValue(
      ActivityLifeCycleEvent(LifecycleEvent.ON_RESUMED, activity = WeakReference(activity))
    )
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    AppState.lifecycleValue().setValue(
      ActivityLifeCycleEvent(
        LifecycleEvent.ON_SAVE_INSTANCE,
        activity = WeakReference(activity),
        saveStateInstance = outState
      )
    )
  }

  override fun onActivityStarted(activity: Activity) {
    AppState.lifecycleValue().setValue(
      ActivityLifeCycleEvent(LifecycleEvent.ON_STARTED, activity = WeakReference(activity))
    )
  }

  override fun onActivityStopped(activity: Activity) {
    AppState.lifecycleValue().setValue(
      ActivityLifeCycleEvent(LifecycleEvent.ON_STOPPED, activity = WeakReference(activity))
    )
  }
}
