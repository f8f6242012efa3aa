/*
 * Holds two mutable static integer view identifiers that any code may read or reassign.
 */
package app.ids;

public abstract class ViewIds {
    public static int primaryId = 2131362774;
    public static int secondaryId = 2131362775;
}
