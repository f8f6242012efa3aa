package ai.belmetor.library.internal.dataretention;

/**
 * A column of a row read for retention: its name and value.
 */
public class ColumnValue {
    private final String name;
    private final Object value;

    public ColumnValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
