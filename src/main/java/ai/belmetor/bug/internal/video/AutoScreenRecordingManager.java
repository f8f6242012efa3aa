/*
 * Runs one auto screen recording at a time. prepare switches off invocation, takes the file holder
 * and registers a floating controller. start sets the recording flag and launches
 * ScreenRecordingService, then publishes true a second later only if still recording. Stopping
 * disposes the controller, switches invocation back on, unmutes the mic and publishes false.
 * onRecordingStopped posts its event to the bus, or saves it as pending in settings after
 * requestStop.
 */
package ai.belmetor.bug.internal.video;

import ai.belmetor.bug.invocation.invoker.FloatingRecordingController;
import ai.belmetor.bug.settings.SettingsManager2;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.eventbus.ScreenRecordingEventBus;
import ai.belmetor.library.internal.InstabugMediaProjectionIntent;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.video.ScreenRecordingContract;
import ai.belmetor.library.internal.video.ScreenRecordingEvent;
import ai.belmetor.library.internal.video.ScreenRecordingFileHolder;
import ai.belmetor.library.invocation.InvocationManagerContract;
import ai.belmetor.library.util.MicUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class AutoScreenRecordingManager implements ScreenRecordingContract, FloatingRecordingController.RecordingListener {
    /**
     * Created lazily in getInstance under the class lock; the private constructor makes that the
     * only way to get one.
     */
    private static AutoScreenRecordingManager instance;
    /**
     * Starts at false so new subscribers get a state at once; publishStarted sets it true and
     * stopRecording sets it false.
     */
    private final BehaviorSubject<Boolean> recordingState = BehaviorSubject.createDefault(false);
    private ScreenRecordingFileHolder fileHolder;
    private boolean recording = false;
    /**
     * Set by requestStop and reset by onRecordingStopped, so only that one stop's event is saved
     * instead of posted.
     */
    private boolean stopRequested = false;
    private FloatingRecordingController invoker;

    private AutoScreenRecordingManager() {
    }

    public static synchronized AutoScreenRecordingManager getInstance() {
        if (instance == null) {
            instance = new AutoScreenRecordingManager();
        }
        return instance;
    }

    /**
     * Must run before start so fileHolder and the controller exist; the controller is reused, so a
     * repeated call only registers it again.
     */
    public void prepare() {
        final InvocationManagerContract invocationManager = CoreServiceLocator.getInvocationManagerContract();
        if (invocationManager != null) {
            invocationManager.switchOffInvocation();
        }
        fileHolder = ScreenRecordingFileHolder.getInstance();
        if (invoker == null) {
            invoker = new FloatingRecordingController(this);
        }
        invoker.register();
    }

    @Override
    public void start() {
        // Set before the delayed check, so publishStarted sees true unless a stop clears it within
        // the second.
        recording = true;

        final Context context = Belmetor.getApplicationContext();
        if (context != null) {
            final Intent intent = ScreenRecordingService.buildStartIntent(context, Activity.RESULT_OK, InstabugMediaProjectionIntent.getMediaProjectionIntent(), true);
            ScreenRecordingService.startService(context, intent);
        }
        // Report the started state once the service has had time to begin recording
        new Handler(Looper.getMainLooper()).postDelayed(this::publishStarted, 1000);
    }

    private void publishStarted() {
        // If stopRecording or clear ran during the 1000 ms delay, nothing is published, so
        // observers never get true after false.
        if (isRecording()) {
            recordingState.onNext(true);
        }
    }

    public void stopAutoRecording() {
        if (isRecording()) {
            stopInvoker();
        }
    }

    private void stopInvoker() {
        if (invoker != null) {
            // Disposing and then registering again keeps the controller attached for a later
            // recording.
            invoker.dispose();
            invoker.register();
        }
    }

    public Observable<Boolean> getRecordingState() {
        // hide returns only the Observable side, so callers can't push values into the subject.
        return recordingState.hide();
    }

    @Override
    public void clear() {
        // Resets the flag without publishing false to recordingState.
        recording = false;
        if (fileHolder != null) {
            fileHolder.clear();
        }
    }

    @Override
    public void delete() {
        if (fileHolder != null) {
            fileHolder.delete();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    void setRecordingFile(File file) {
        if (fileHolder != null) {
            fileHolder.setAutoScreenRecordingFile(file);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public Uri getAutoScreenRecordingFileUri() {
        // fileHolder stays null until prepare has run.
        if (fileHolder == null) {
            return null;
        }
        return fileHolder.getAutoScreenRecordingFileUri();
    }

    void onRecordingStopped() {
        ScreenRecordingEvent recordingEvent = new ScreenRecordingEvent(
                2,
                getAutoScreenRecordingFileUri()
        );
        // Normally the event goes straight to the bus; after requestStop it is saved and the flag
        // cleared, so the next stop posts again.
        if (!stopRequested) {
            ScreenRecordingEventBus.getInstance().post(recordingEvent);
        } else {
            SettingsManager2.getInstance().setPendingRecordingEvent(recordingEvent);
            stopRequested = false;
        }
    }

    void postDiscardEvent() {
        ScreenRecordingEventBus.getInstance().post(
                new ScreenRecordingEvent(
                        4,
                        null));
    }

    public void requestStop() {
        // Set before stopping the controller, so the onRecordingStopped that follows saves its
        // event.
        stopRequested = true;
        if (invoker != null) {
            invoker.stop();
        }
    }

    void pauseInvocation() {
        if (invoker != null) {
            invoker.handleActivityPaused();
        }
    }

    @Override
    public void onTick(int duration) {
        // Ticks that arrive after a stop are ignored.
        if (isRecording()) {
            ScreenRecordingEventBus.getInstance().post(
                    new ScreenRecordingEvent(
                            1,
                            getAutoScreenRecordingFileUri(),
                            duration));
            stopRecording();
        }
    }

    /**
     * Undoes prepare but leaves fileHolder as it is, so the file URI stays readable after the
     * stop.
     */
    public void stopRecording() {

        if (invoker != null) {
            invoker.dispose();
        }

        final InvocationManagerContract invocationManager = CoreServiceLocator.getInvocationManagerContract();
        if (invocationManager != null) {
            invocationManager.switchOnInvocation();
        }
        if (Belmetor.getApplicationContext() != null) {
            MicUtils.unmuteMic(Belmetor.getApplicationContext());
        }
        recordingState.onNext(false);
        recording = false;
    }
}
