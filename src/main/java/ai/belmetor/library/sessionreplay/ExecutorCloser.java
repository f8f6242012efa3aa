package ai.belmetor.library.sessionreplay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public interface ExecutorCloser {

    abstract class Helper {

        /**
         * Shuts the executor down and waits until its tasks are done. An interrupt while waiting
         * stops the remaining tasks and keeps the thread's interrupt flag.
         */
        public static void close(ExecutorService executor) {
            executor.shutdown();
            try {
                while (!executor.awaitTermination(1, TimeUnit.DAYS)) {
                    // keep waiting
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }
}
