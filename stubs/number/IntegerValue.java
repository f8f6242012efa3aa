// Stand-in for the integer value type of the data-model library that app.hex formats (not served as a jar).
package number;

import java.math.BigInteger;
import value.NumericValue;

public class IntegerValue extends NumericValue {
    private final BigInteger value;

    public IntegerValue(BigInteger value) {
        this.value = value;
    }

    public BigInteger bigIntegerValue() {
        return value;
    }
}
