/*
 * Holds five arrays by reference, without copying them or checking their lengths. The arrays
 * themselves stay mutable through the final fields, so callers must keep them aligned.
 */
package app.events2;

public final class IntArrayBundle {
    public final int[] ids;
    public final int[] starts;
    public final int[] ends;
    public final int[] types;
    public final String[] names;

    public IntArrayBundle(int[] ids, int[] starts, int[] ends,
                          int[] types, String[] names) {
        this.ids = ids;
        this.starts = starts;
        this.ends = ends;
        this.types = types;
        this.names = names;
    }
}
