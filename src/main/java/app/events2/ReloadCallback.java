package app.events2;

/**
 * NsdPlugin whose start registers the wrapped DisplayMonitor and does nothing else.
 */
public final class ReloadCallback implements NsdPlugin {
    public final DisplayMonitor worker;

    public ReloadCallback(DisplayMonitor displayMonitorWorker) {
        this.worker = displayMonitorWorker;
    }

    @Override
    public final void start() {
        this.worker.register();
    }
}
