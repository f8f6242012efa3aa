package ai.belmetor.bug.internal.video;

import ai.belmetor.bug.R;
import ai.belmetor.library.core.eventbus.AutoScreenRecordingEventBus;
import ai.belmetor.library.internal.storage.AttachmentManager;
import ai.belmetor.library.internal.video.MediaProjectionHelper;
import ai.belmetor.library.internal.video.ScreenRecordingServiceAction;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.NotificationUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import java.io.File;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Records the screen for the auto screen recording into a file under the auto screen recordings
 * directory, through the screen capture consent it is started with. The recording ends when the
 * manager's recording state turns off (the file is kept) or when the SDK asks to drop it or keep it.
 * Without a consent the file is named but nothing is captured into it.
 */
public class ScreenRecordingService extends Service {

    private static final String TAG = "BELMETOR-BR";
    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_PROJECTION_INTENT = "media_projection_intent";
    private static final String EXTRA_IS_SENT = "is_sent";
    private static final int NOTIFICATION_ID = 7312;

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private boolean isSent;
    @Nullable
    private MediaProjection projection;
    @Nullable
    private MediaRecorder recorder;
    @Nullable
    private VirtualDisplay virtualDisplay;

    /**
     * @param isSent whether the recording goes with the report; one that doesn't is discarded when it ends.
     */
    public static Intent buildStartIntent(Context context, int resultCode, @Nullable Intent projectionIntent, boolean isSent) {
        return new Intent(context, ScreenRecordingService.class)
                .putExtra(EXTRA_RESULT_CODE, resultCode)
                .putExtra(EXTRA_PROJECTION_INTENT, projectionIntent)
                .putExtra(EXTRA_IS_SENT, isSent);
    }

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // One recording per service; a second start while it runs changes nothing.
        if (intent == null || subscriptions.size() > 0) return START_NOT_STICKY;
        AutoScreenRecordingManager manager = AutoScreenRecordingManager.getInstance();
        isSent = intent.getBooleanExtra(EXTRA_IS_SENT, true);
        File file = new File(AttachmentManager.getAutoScreenRecordingVideosDirectory(this),
                "auto_recording_" + System.currentTimeMillis() + ".mp4");
        manager.setRecordingFile(file);
        startCapture(intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED),
                intent.getParcelableExtra(EXTRA_PROJECTION_INTENT), file);

        // The state replays its current value first; the recording ends at the next "off".
        subscriptions.add(manager.getRecordingState().skip(1).filter(on -> !on).subscribe(off -> finish(true)));
        subscriptions.add(AutoScreenRecordingEventBus.getInstance().subscribe(action -> {
            if (action == ScreenRecordingServiceAction.CustomeActions.STOP_DELETE) {
                finish(false);
            } else {
                // The controls leave the screen before the capture that asked for the stop.
                manager.pauseInvocation();
                finish(true);
            }
        }));
        return START_NOT_STICKY;
    }

    private void startCapture(int resultCode, @Nullable Intent projectionIntent, File file) {
        if (projectionIntent == null || !MediaProjectionHelper.INSTANCE.isMediaProjectionServiceAvailable(this)) {
            BelmetorSDKLogger.w(TAG, "No screen capture consent: the screen is not captured");
            return;
        }
        try {
            // Screen capture runs only inside a foreground service of the media projection type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NotificationUtils.createAndShowForegroundNotification(this, R.string.ibg_screen_recording_notification_text,
                        NOTIFICATION_ID, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            }
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = projectionManager.getMediaProjection(resultCode, projectionIntent);
            if (projection == null) {
                BelmetorSDKLogger.w(TAG, "The screen capture consent was refused: the screen is not captured");
                return;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Video encoders take even sizes.
            int width = metrics.widthPixels & ~1;
            int height = metrics.heightPixels & ~1;
            boolean audio = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            MediaRecorder mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(this) : new MediaRecorder();
            recorder = mediaRecorder;
            if (audio) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(width * height * 4);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.prepare();
            // When the system ends the capture, what was recorded so far is kept.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopCapture();
                }
            }, new Handler(Looper.getMainLooper()));
            virtualDisplay = projection.createVirtualDisplay("auto-screen-recording", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            BelmetorSDKLogger.e(TAG, "Screen capture could not start: " + e.getMessage());
            stopCapture();
        }
    }

    private void stopCapture() {
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Nothing was recorded yet; the file stays as it is.
            }
            mediaRecorder.release();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        MediaProjection mediaProjection = projection;
        projection = null;
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    /**
     * Ends the recording: a kept one is announced with its file, any other is deleted and
     * announced as discarded.
     */
    private void finish(boolean keep) {
        subscriptions.clear();
        stopCapture();
        AutoScreenRecordingManager manager = AutoScreenRecordingManager.getInstance();
        if (keep && isSent) {
            manager.onRecordingStopped();
        } else {
            manager.delete();
            manager.postDiscardEvent();
        }
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        stopCapture();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
