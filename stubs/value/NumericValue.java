// Stand-in for the numeric value type of the data-model library that app.hex formats (not served as a jar).
package value;

public abstract class NumericValue {
}
