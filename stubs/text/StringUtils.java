// Stand-in for the string helpers of the library that app.hex uses (not served as a jar).
package text;

public final class StringUtils {
    private StringUtils() {
    }

    /** Pads {@code text} on the left with {@code padChar} up to {@code length}; a longer text stays as it is. */
    public static String pad(String text, int length, char padChar) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(length);
        for (int i = text.length(); i < length; i++) {
            out.append(padChar);
        }
        return out.append(text).toString();
    }
}
