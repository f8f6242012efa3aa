package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.SessionLog;

public interface BaseFilter {

    /**
     * Stores the given log later, on the filter's own queue.
     */
    void storeLogAsync(SessionLog log);
}
