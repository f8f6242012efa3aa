package ai.belmetor.library.util.threading;

/**
 * The queue limits from the SDK settings: how many tasks may wait, and for how long.
 */
public class QueueMonitoringHelper {

    private final long queueSize;
    private final long queueTimeout;

    public QueueMonitoringHelper(long queueSize, long queueTimeout) {
        this.queueSize = queueSize;
        this.queueTimeout = queueTimeout;
    }
}
