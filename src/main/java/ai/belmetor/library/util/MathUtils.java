package ai.belmetor.library.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

/**
 * This class is responsible for handling the calculations for mathematical operations.
 *
 */
public class MathUtils {

    /**
     * @param number the number we need to get the percentage from.
     * @param per    the percentage needed.
     * @return the value of the percentage from the passed number.
     */
    public static double getPercentageOf(double number, int per) {
        return number * per / 100d;
    }

    /**
     * @param number the number we need to get the percentage from.
     * @param per    the percentage needed.
     * @return the value of the percentage from the passed number.
     */
    public static float getPercentageOf(float number, int per) {
        return number * per / 100F;
    }

    /**
     * @param number the number we need to get the percentage from.
     * @param per    the percentage needed. Percentage should range from 0-100
     * @return the value of the percentage from the passed number.
     */
    public static int getPercentageOf(int number, int per) {
        // Int math truncates: (7, 50) gives 3. number * per wraps once it exceeds the int range.
        return number * per / 100;
    }

    /**
     * @param number the number we need to get the percentage from.
     * @param per    the percentage needed.
     * @return the value of the percentage from the passed number.
     */
    public static long getPercentageOf(long number, int per) {
        // Truncates toward zero: (-7, 50) gives -3.
        return number * per / 100;
    }

    /**
     * @param MaxVal the limit that the random number can be between 0.0-maxVal
     * @return random number between 0 and {@code MaxVal}, rounded to two decimal places
     */
    public static double generateRandomNumber(double MaxVal) {
        Random r = new Random();
        // nextDouble is in [0, 1), but rounding can still reach MaxVal: 9.996 with MaxVal 10
        // becomes 10.0.
        double originalValue = MaxVal * r.nextDouble();
        return round(originalValue, 2);
    }

    /**
     * @param inputValue     the input value needed to round
     * @param placesToRoundTo the number of digits needed to round to
     * @return rounded value to a specific number of digits after the decimal point
     */
    public static double round(double inputValue, int placesToRoundTo) {
        // A negative scale would round to tens or hundreds, so it is rejected.
        if (placesToRoundTo < 0) throw new IllegalArgumentException();

        // valueOf goes through the decimal string, so 2.675 rounds to 2.68 rather than following
        // its binary value.
        BigDecimal bigDecimal = BigDecimal.valueOf(inputValue);
        bigDecimal = bigDecimal.setScale(placesToRoundTo, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }
}
