package app.net;

/**
 * Listener receiving a progress value, a total and a done flag.
 */
public interface ProgressListener {

    void onProgress(long progress, long total, boolean done);
}
