/*
 * Releases one resource by choosing the release call that matches its runtime type: close for
 * AutoCloseable, a helper for executors, and recycle or release for the Android types. Anything
 * else, null included since no instanceof test matches null, goes to the unsupported-resource
 * handler, which throws IllegalArgumentException.
 */
package ai.belmetor.library.sessionreplay;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;

public abstract class ResourceReleaser {

    public static void release2(@Nullable Object resource) {
        try {
            // The checks run in this order, so a resource that also matches a later type is closed
            // here and never reaches the later branches.
            if (resource instanceof AutoCloseable) {
                ((AutoCloseable) resource).close();
            } else if (resource instanceof ExecutorService) {
                ExecutorCloser.Helper.close((ExecutorService) resource);
            } else if (resource instanceof TypedArray) {
                ((TypedArray) resource).recycle();
            } else if (resource instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) resource).release();
            } else if (resource instanceof MediaDrm) {
                ((MediaDrm) resource).release();
            } else {
                UnsupportedResourceHandler.rejectUnsupported(resource);
            }
        } catch (Throwable throwable) {
            // Any failure, including checked exceptions from close, leaves unchanged and
            // unwrapped, so callers see the original exception type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
