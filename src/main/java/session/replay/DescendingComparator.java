/*
 * Comparator that sorts FileKeyState entries by timestamp, newest first.
 */
package session.replay;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DescendingComparator implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        // The arguments are swapped to reverse the natural order: timestamps 5 and 9 sort as 9,
        // then 5.
        return ComparisonsKt.compareValues(((FileKeyState) t2).getTimestamp(), ((FileKeyState) t).getTimestamp());
    }
}
