/*
 * Lets an action through at most once per timeout window, in milliseconds, measured from the last
 * accepted call by wall-clock time. Calls inside the window are dropped, not delayed; the
 * Observable form returns an empty stream instead.
 */
package ai.belmetor.library.util;

import io.reactivex.rxjava3.core.Observable;

public class TaskDebouncer {

    private final long timeout;
    /**
     * This starts at zero, and resetLastRun sets it back to zero, so the next call passes at once.
     */
    private long lastRun;

    public void debounce(Runnable runnable) {
        if (getElapsedTime() >= timeout) {
            updateLastRun(System.currentTimeMillis());
            runnable.run();
        }
    }

    public <T> Observable<T> debounce(Observable<T> value) {
        if (getElapsedTime() >= timeout) {
            updateLastRun(System.currentTimeMillis());
            return value;
        }
        return Observable.empty();
    }

    public TaskDebouncer(long timeout) {
        this.timeout = timeout;
    }

    private long getElapsedTime() {
        return System.currentTimeMillis() - lastRun;
    }

    private void updateLastRun(long nextRun){
        lastRun = nextRun;
    }

    public void resetLastRun(){
        lastRun = 0;
    }
}
