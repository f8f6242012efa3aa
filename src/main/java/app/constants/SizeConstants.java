/*
 * Singleton that holds two int values taken from SizeValues.FIRST and SizeValues.SECOND when the
 * class initializes. The getters return those stored values.
 */
package app.constants;

import dimens.SizeValues;

public final class SizeConstants {
    public static final SizeConstants INSTANCE = new SizeConstants();

    private static final int firstValue = SizeValues.FIRST;
    private static final int secondValue = SizeValues.SECOND;

    private SizeConstants() {}

    public final int getFirstValue() {
        return firstValue;
    }

    public final int getSecondValue() {
        return secondValue;
    }
}
