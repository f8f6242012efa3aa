package app.events2;

/**
 * Pair of a nullable boxed timestamp and a label, both fixed at construction.
 */
public final class TimestampedLabel {
    public final Long timestamp;
    public final String label;

    public TimestampedLabel(Long timestamp, String label) {
        this.timestamp = timestamp;
        this.label = label;
    }
}
