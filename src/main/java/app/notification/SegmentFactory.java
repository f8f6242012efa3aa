package app.notification;

import android.app.Notification;

/**
 * Factory for Notification.ProgressStyle.Segment instances.
 */
public abstract class SegmentFactory {
    
    /**
     * Creates a new Notification.ProgressStyle.Segment with the specified length.
     */
    public static Notification.ProgressStyle.Segment createSegment(int length) {
        // Length is relative: each segment's width is its share of the sum of all segment lengths.
        return new Notification.ProgressStyle.Segment(length);
    }
}
