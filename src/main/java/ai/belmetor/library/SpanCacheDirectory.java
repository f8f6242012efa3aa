package ai.belmetor.library;

import java.util.List;
import java.util.concurrent.ExecutionException;

public interface SpanCacheDirectory extends FilesCacheDirectory {

    Object getCurrentSpanDirectory() throws InterruptedException, ExecutionException;

    List<Object> getOldSpansDirectories() throws InterruptedException, ExecutionException;

    void setCurrentSpanId(String spanId);

    /**
     * Helper for instant access for implementation.
     */
    abstract class Helper {
        /**
         * Delegates to the files cache directory helper.
         *
         * @param spans the spans cache directory implementation
         */
        public static void configure(SpanCacheDirectory spans) {
            // This does no setup of its own. It only cleans the files directory of the given spans
            // cache.
            FilesCacheDirectory.FilesCacheHelper.cleanFilesDirectory(spans);
        }
    }
}
