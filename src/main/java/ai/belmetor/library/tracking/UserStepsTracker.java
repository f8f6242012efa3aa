/*
 * Builds user steps for activity and fragment lifecycle events and hands them, along with steps
 * built elsewhere, to a LogsDistributor created over the session-replay logs collector. Lifecycle
 * steps are built in tasks on the ordered IO queue "user_steps", so they are created and
 * dispatched in submission order, off the caller's thread. The activity variant returns a Future
 * and the fragment variant does not. Each task drops its event if the core reports the foreground
 * as busy when the task runs. A step carries a UTC millisecond timestamp, the lifecycle key or
 * type as its type, a generated message, and args whose type repeats the step type.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.logscollection.LogsDistributor;
import ai.belmetor.library.model.UserStep;
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator;
import ai.belmetor.library.usersteps.UserStepsMessageGenerator;
import ai.belmetor.library.util.InstabugDateFormatter;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.concurrent.Future;

import kotlin.Unit;

public class UserStepsTracker {


    private static UserStepsTracker instance = null;

    /**
     * Created once, in the constructor, and used for every dispatch.
     */
    private final LogsDistributor stepsInvoker;

    private UserStepsTracker() {
        stepsInvoker = LogsDistributor.create(SessionReplayLocator.getLogsCollector());
    }

    /**
     * Returns Unit.INSTANCE whether the step is skipped or dispatched, so the Future's result does
     * not show which case happened.
     */
    private Unit recordActivityLifecycleStep(String key, String value) {
        if (InstabugCore.isForegroundBusy()) {
            return Unit.INSTANCE;
        }
        final UserStep userStep = createStep(key);
        userStep.setMessage(UserStepsMessageGenerator.generateActivityLifecycleStepMessage(key, value));
        // The args target is the value, not the key.
        applyArgs(userStep, value);
        dispatchStep(userStep);
        return Unit.INSTANCE;
    }

    /**
     * Being synchronized, concurrent first calls still create a single instance.
     */
    public static synchronized UserStepsTracker getInstance() {

        if (instance == null) {
            instance = new UserStepsTracker();
        }
        return instance;
    }

    public Future trackActivityLifecycleAsync(String key, String value) {
        return PoolProvider.submitOrderedIOTask("user_steps", () ->
                recordActivityLifecycleStep(key, value)
        );
    }

    private void dispatchStep(final UserStep userStep) {
        stepsInvoker.invoke(userStep);

    }


    public void trackFragmentLifecycle(String title, String className, String type) {
        // className becomes the message target and no specifier is given; the title is what goes
        // into the args.
        postFragmentLifecycleStep(title, className, null, type);
    }

    private static void applyArgs(UserStep userStep, String target) {
        setStepArgs(userStep, target, null, null);
    }

    /**
     * Posted without a Future. The busy check runs on the worker when the task executes, not at
     * call time. The step type is the lifecycle type, and the args target the title.
     */
    public void postFragmentLifecycleStep(String title, String target, String specifier, String type) {
        PoolProvider.postOrderedIOTask(
                "user_steps",
                new Runnable() {
                    @Override
                    public void run() {
                        if (InstabugCore.isForegroundBusy()) return;
                        final UserStep userStep = createStep(type);
                        userStep.setMessage(UserStepsMessageGenerator.generateFragmentLifecycleStepMessage(type, title, target, specifier));
                        applyArgs(userStep, title);
                        dispatchStep(userStep);
                    }
                }
        );
    }

    private static void setStepArgs(UserStep userStep, String target, String specifier, String currentTitle) {
        // The args type is read back from the step, so setType must already have run, as it does
        // in createStep.
        userStep.setArgs(new UserStep.Args(userStep.getType(), target, specifier, currentTitle));
    }

    private UserStep createStep(String caller) {
        final UserStep userStep = new UserStep();
        userStep.setTimeStamp(InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds());
        userStep.setType(caller);
        return userStep;
    }

    /**
     * Dispatches on the caller's thread, with no busy check and no timestamp added.
     */
    public void trackStep(UserStep userStep) {
        dispatchStep(userStep);
    }


}
