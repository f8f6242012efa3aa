/*
 * Span cache directory that also takes file operations over a File and returns a Future for each
 * operation's result.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.SpanCacheDirectory;
import ai.belmetor.library.internal.filestore.FileOperation;

import java.io.File;
import java.util.concurrent.Future;

public interface FileOperationDispatcher extends SpanCacheDirectory {

    abstract class Defaults {

        /**
         * Static helper that only forwards the dispatcher to SpanCacheDirectory.Helper.configure.
         */
        public static void applyDefaults(FileOperationDispatcher dispatcher) {
            SpanCacheDirectory.Helper.configure(dispatcher);
        }
    }

    <T> Future<T> submitOperation(FileOperation<File, T> operation);
}
