package ai.belmetor.library.util;

import ai.belmetor.library.internal.storage.AttachmentManager;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as attachment files.
 */
public class BitmapUtils {

    public interface OnSaveBitmapCallback {
        void onSuccess(Uri uri);

        void onError(Throwable throwable);
    }

    /**
     * Writes the bitmap as a PNG into the attachments directory on an IO thread, then reports the
     * file's uri, or the failure, to the callback on that thread.
     */
    public static void saveBitmap(final Bitmap bitmap, final Context context, final OnSaveBitmapCallback callback) {
        PoolProvider.postIOTask(() -> {
            File file = new File(AttachmentManager.getAttachmentDirectory(context),
                    "screenshot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("The bitmap could not be written to " + file);
                }
            } catch (IOException | RuntimeException e) {
                file.delete();
                callback.onError(e);
                return;
            }
            callback.onSuccess(Uri.fromFile(file));
        });
    }
}
