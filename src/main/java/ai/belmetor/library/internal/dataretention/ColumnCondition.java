package ai.belmetor.library.internal.dataretention;

/**
 * A row read for retention: the column that identifies it and its timestamp column.
 */
public class ColumnCondition {
    private final ColumnValue key;
    private final ColumnValue timestamp;

    public ColumnCondition(ColumnValue key, ColumnValue timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

    public ColumnValue getKey() {
        return key;
    }

    public ColumnValue getTimestamp() {
        return timestamp;
    }
}
