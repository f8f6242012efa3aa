package ai.belmetor.library.screenshot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import ai.belmetor.library.core.eventbus.ScreenCaptureEventBus;
import ai.belmetor.library.model.CaptureResult;

/**
 * The MediaProjection capture service. This host grants no screen projection, so every capture
 * request is answered with a failure on the screen capture bus.
 */
public class ScreenshotCaptureService extends Service {

    static final String EXTRA_PROJECTION_DATA = "projection_data";

    public static Intent createIntent(Context context, @Nullable Intent projectionData) {
        return new Intent(context, ScreenshotCaptureService.class)
                .putExtra(EXTRA_PROJECTION_DATA, projectionData);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ScreenCaptureEventBus.getInstance().post(new CaptureResult(1,
                new IllegalStateException("Screen projection is not available")));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
