/*
 * Runnable that drops expired BaseEvent entries through the given iterator's remove method. The
 * iterator must therefore yield BaseEvent elements and support removal.
 */
package app.events2;

import java.util.Iterator;

// Removes expired events from the iterator, checking at most limit entries.
public final class ExpiredRemovalTask implements Runnable {
    public final EventBuffer owner;
    public final Iterator iterator;
    public final int limit;
    public final long timestamp;

    public ExpiredRemovalTask(EventBuffer owner, Iterator iterator, int limit,
                              long timestamp) {
        this.owner = owner;
        this.iterator = iterator;
        this.limit = limit;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        // count starts at 1 and is tested before it is incremented, so at most limit elements are
        // visited. For example, limit 3 lets counts 1, 2 and 3 through and stops at 4, and a limit
        // of 0 or less visits none.
        int count = 1;
        Iterator iterator = this.iterator;
        int limit = this.limit;
        while (iterator.hasNext() && count <= limit) {
            count++;
            BaseEvent next = (BaseEvent) iterator.next();
            // Expiry is decided by the static EventBuffer.isExpired for each element.
            if (EventBuffer.isExpired(next)) {
                iterator.remove();
            }
        }
        System.currentTimeMillis();
    }
}
