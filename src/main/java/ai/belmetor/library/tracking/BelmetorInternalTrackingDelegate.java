/*
 * init registers this delegate and the screen-components monitor on one application. After that,
 * the activity callbacks update two weak activity references, a started-activity counter and the
 * last-seen view. They also post each event on the current-activity bus and record a user step.
 * The public onFragment methods do the same for fragments, on the current-fragment bus. Each
 * FragmentActivity created gets its own FragmentLifecycleTracker. Weak references let a destroyed
 * activity or fragment be collected even while it is still the one held here.
 */
package ai.belmetor.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.core.CurrentFragmentLifeCycleEventBus;
import ai.belmetor.library.core.eventbus.CurrentActivityLifeCycleEventBus;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

/**
 * Follows the app's activities and fragments: the resumed activity, the number of started
 * activities, and the lifecycle events it posts on the current activity and fragment buses.
 * The SDK's own activities count as the real current activity but never as the current one.
 * It also joins the trackers: the screen tree follows the application's activities, each app
 * activity's window hands its touches to the touch tracker while resumed, and every app activity
 * and fragment lifecycle change is a user step.
 */
public class BelmetorInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {

    /**
     * Not volatile; creation and reads go through the synchronized getInstance and init.
     */
    private static BelmetorInternalTrackingDelegate instance;

    /**
     * The real activity is set on every resume, including the SDK's own activities, while
     * currentActivity is set for app activities only. Both are cleared when the activity they hold
     * is destroyed.
     */
    private WeakReference<Activity> currentRealActivity = new WeakReference<>(null);
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private WeakReference<Object> lastSeenView = new WeakReference<>(null);
    /**
     * Increased on each start and decreased on each stop. For example, two starts and one stop
     * leave 1, and 0 means no started activity is counted.
     */
    private volatile int startedActivitiesNumber = 0;
    private Application application;

    public static synchronized BelmetorInternalTrackingDelegate getInstance() {
        if (instance == null) {
            instance = new BelmetorInternalTrackingDelegate();
        }
        return instance;
    }

    /**
     * Registers the delegate on the application; a call with the same application does nothing,
     * and another application takes the place of the previous one.
     */
    public static synchronized void init(Application application) {
        BelmetorInternalTrackingDelegate delegate = getInstance();
        // This compares by identity, so only the very same Application object counts as already
        // registered.
        if (delegate.application == application) return;
        if (delegate.application != null) {
            // The old application is unregistered from both callbacks before switching. Otherwise
            // it would keep sending events to this delegate.
            delegate.application.unregisterActivityLifecycleCallbacks(delegate);
            delegate.application.unregisterActivityLifecycleCallbacks(CoreServiceLocator.getScreenActivityComponentsMonitor());
            // The count is reset because stops for activities started under the old application
            // will no longer arrive.
            delegate.startedActivitiesNumber = 0;
        }
        delegate.application = application;
        application.registerActivityLifecycleCallbacks(delegate);
        application.registerActivityLifecycleCallbacks(CoreServiceLocator.getScreenActivityComponentsMonitor());
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Nullable
    public Activity getCurrentRealActivity() {
        return currentRealActivity.get();
    }

    /**
     * The activity the SDK may show its UI on: the current app activity unless it is finishing.
     */
    @Nullable
    public Activity getTargetActivity() {
        Activity activity = getCurrentActivity();
        // Returns null when no app activity has resumed, when the held one was destroyed or
        // collected, or when it is finishing.
        if (activity == null || activity.isFinishing()) return null;
        return activity;
    }

    /**
     * The app's activity or fragment resumed last, null once it is collected.
     */
    @Nullable
    public Object getLastSeenView() {
        return lastSeenView.get();
    }

    public int getStartedActivitiesNumber() {
        return startedActivitiesNumber;
    }

    @Override
    public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        // With the recursive flag set to true, child fragments are tracked as well. Activities
        // that are not FragmentActivity get no fragment tracking at all.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new FragmentLifecycleTracker(), true);
        }
        // The bus event carries only the step, not the activity. It is posted for the SDK's own
        // activities too; only the user step below skips them.
        CurrentActivityLifeCycleEventBus.INSTANCE.post(ActivityLifeCycleEvent.CREATED);
        trackActivityStep(activity, ActivityLifeCycleEvent.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The SDK's own activities are counted here as well.
        startedActivitiesNumber++;
        CurrentActivityLifeCycleEventBus.INSTANCE.post(ActivityLifeCycleEvent.STARTED);
        trackActivityStep(activity, ActivityLifeCycleEvent.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // For example, after app activity A resumes and then an SDK activity S resumes, the real
        // activity is S. The current activity stays A, so getTargetActivity still returns A.
        currentRealActivity = new WeakReference<>(activity);
        if (!(activity instanceof _InstabugActivity)) {
            currentActivity = new WeakReference<>(activity);
            lastSeenView = new WeakReference<>(activity);
            // A touch-handling window callback is installed on every resume of an app activity and
            // removed again in onActivityDestroyed.
            WindowCallbackInstaller.install(activity);
        }
        CurrentActivityLifeCycleEventBus.INSTANCE.post(ActivityLifeCycleEvent.RESUMED);
        trackActivityStep(activity, ActivityLifeCycleEvent.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CurrentActivityLifeCycleEventBus.INSTANCE.post(ActivityLifeCycleEvent.PAUSED);
        trackActivityStep(activity, ActivityLifeCycleEvent.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The check keeps the count from going below 0, for example when an activity started
        // before a re-init reset the count and then stops.
        if (startedActivitiesNumber > 0) startedActivitiesNumber--;
        CurrentActivityLifeCycleEventBus.INSTANCE.post(ActivityLifeCycleEvent.STOPPED);
        trackActivityStep(activity, ActivityLifeCycleEvent.STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the reference that holds this very activity is cleared. Destroying an older
        // activity leaves a newer current one in place. lastSeenView is not cleared here.
        if (currentRealActivity.get() == activity) currentRealActivity = new WeakReference<>(null);
        if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
        WindowCallbackInstaller.uninstall(activity);
        CurrentActivityLifeCycleEventBus.INSTANCE.post(ActivityLifeCycleEvent.DESTROYED);
        trackActivityStep(activity, ActivityLifeCycleEvent.DESTROYED);
    }

    /**
     * The SDK's own activities make no user steps.
     */
    private static void trackActivityStep(Activity activity, ActivityLifeCycleEvent event) {
        if (activity instanceof _InstabugActivity) return;
        // The step name is the prefix plus the enum name, for example "ACTIVITY_RESUMED", and it
        // is sent with the activity's simple class name.
        UserStepsTracker.getInstance()
                .trackActivityLifecycleAsync("ACTIVITY_" + event.name(), activity.getClass().getSimpleName());
    }

    private static void trackFragmentStep(Fragment fragment, FragmentLifeCycleEvent event) {
        // The simple class name is passed as both name arguments, and the step name looks like
        // "FRAGMENT_VIEW_CREATED". Fragments get no check for the SDK's own screens, unlike
        // activities.
        String name = fragment.getClass().getSimpleName();
        UserStepsTracker.getInstance().trackFragmentLifecycle(name, name, "FRAGMENT_" + event.name());
    }

    public void onFragmentAttached(Fragment fragment) {
        CurrentFragmentLifeCycleEventBus.getInstance().post(FragmentLifeCycleEvent.ATTACHED);
        trackFragmentStep(fragment, FragmentLifeCycleEvent.ATTACHED);
    }

    public void onFragmentViewCreated(Fragment fragment) {
        CurrentFragmentLifeCycleEventBus.getInstance().post(FragmentLifeCycleEvent.VIEW_CREATED);
        trackFragmentStep(fragment, FragmentLifeCycleEvent.VIEW_CREATED);
    }

    public void onFragmentStarted(Fragment fragment) {
        CurrentFragmentLifeCycleEventBus.getInstance().post(FragmentLifeCycleEvent.STARTED);
        trackFragmentStep(fragment, FragmentLifeCycleEvent.STARTED);
    }

    public void onFragmentResumed(Fragment fragment) {
        // A fragment resume replaces the activity set in onActivityResumed. For example, an
        // activity resumes and then its fragment resumes, and the fragment becomes the last-seen
        // view.
        lastSeenView = new WeakReference<>(fragment);
        CurrentFragmentLifeCycleEventBus.getInstance().post(FragmentLifeCycleEvent.RESUMED);
        trackFragmentStep(fragment, FragmentLifeCycleEvent.RESUMED);
    }

    public void onFragmentPaused(Fragment fragment) {
        CurrentFragmentLifeCycleEventBus.getInstance().post(FragmentLifeCycleEvent.PAUSED);
        trackFragmentStep(fragment, FragmentLifeCycleEvent.PAUSED);
    }

    public void onFragmentStopped(Fragment fragment) {
        CurrentFragmentLifeCycleEventBus.getInstance().post(FragmentLifeCycleEvent.STOPPED);
        trackFragmentStep(fragment, FragmentLifeCycleEvent.STOPPED);
    }

    public void onFragmentDetached(Fragment fragment) {
        CurrentFragmentLifeCycleEventBus.getInstance().post(FragmentLifeCycleEvent.DETACHED);
        trackFragmentStep(fragment, FragmentLifeCycleEvent.DETACHED);
    }
}
