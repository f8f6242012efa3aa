/*
 * Watches media-store image changes and reacts only to rows whose path and display name pass
 * ScreenshotFilter. For those rows it builds an attachment Uri on an IO thread and hands it to the
 * InvocationListener. On API 30 and above, onChange gathers notification bits through recordFlags
 * and queries only once both the 4 and 8 bits are held, then clears them. Below 30, every matching
 * change is queried. The flags field is the only state kept between calls.
 */
package ai.belmetor.bug.invocation.invoker;

import ai.belmetor.bug.invocation.InvocationListener;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.storage.AttachmentsUtility;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;

public class ScreenshotObserver extends ContentObserver {
    private ContentResolver resolver;
    private final InvocationListener listener;
    /**
     * Only DISPLAY_NAME and DATA are read from the query result, and DATA supplies the file path
     * handed to the IO task.
     */
    private final String[] PROJECTION = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
    private final String imagesUriString = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    /**
     * Bits gathered across onChange calls on API 30 and above; zero means nothing is pending.
     */
    int flags = 0;

    private boolean isScreenshotFlag(int flags) {
        return (flags & 8) != 0;
    }

    /**
     * Example: a change carrying 4 stores 4, and a later change carrying 8 finds 4 held and stores
     * 12, which isScreenshotReady accepts. An 8 arriving with no 4 held clears everything instead,
     * so that change is dropped.
     */
    private void recordFlags(int flags) {
        if (Build.VERSION.SDK_INT < 30) return;

        if (isScreenshotFlag(flags)) {
            if (!isPendingFlag()) {
                // reset if we missed pending
                resetFlags();
                return;
            }
        }

        this.flags = this.flags | flags;
    }

    private boolean isPendingFlag() {
        return (flags & 1 << 2) != 0;
    }

    // ready once both the 4 and 8 notification bits have been recorded
    private boolean isScreenshotReady() {
        if (Build.VERSION.SDK_INT < 30) {
            return true;
        } else {
            return (flags & 1 << 2) != 0
                    && (flags & 8) != 0;
        }
    }

    public ScreenshotObserver(Handler handler, ContentResolver resolver,
                              InvocationListener listener) {
        super(handler);
        this.resolver = resolver;
        this.listener = listener;
    }

    private void resetFlags() {
        this.flags = 0;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri, int flags) {
        // check if it's not null, and that it ends with a number
        if (uri == null || !uri.toString().matches(imagesUriString + "/[0-9]+"))
            return;

        recordFlags(flags);

        if (!isScreenshotReady()) return;
        // Cleared before querying so the next screenshot must collect both bits again.
        resetFlags();

        Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
        // A null cursor ends the call without notifying anyone.
        if (cursor == null) return;
        try {
            if (cursor.moveToFirst()) {
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                boolean isScreenshot =
                        ScreenshotFilter.isValidPath(filePath)
                                && ScreenshotFilter.isValidDisplayName(displayName);

                if (isScreenshot) {
                    // The file-to-attachment conversion runs off the observer's handler thread,
                    // with filePath captured by the task; a null listener simply discards the
                    // resulting Uri.
                    PoolProvider.postIOTask(new Runnable() {
                        @Override
                        public void run() {
                            Context context = Belmetor.getApplicationContext();
                            File screenshotFile = new File(filePath);
                            BelmetorSDKLogger.d("BELMETOR-Core", "Creating new Uri for screenshot: " + screenshotFile + " {" + screenshotFile.getPath() + "}");
                            Uri belmetorScreenshot = AttachmentsUtility.getNewFileAttachmentUri(context, Uri.fromFile(screenshotFile));
                            if(listener != null)
                                listener.onScreenshotCaptured(belmetorScreenshot);
                        }
                    });
                }
            }
        } catch (Throwable error) {
            // A failure while closing is attached to the original error, so the first cause is
            // what propagates.
            try {
                cursor.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }

            throw error;
        }

        if (cursor != null) {
            cursor.close();
        }
    }
}
