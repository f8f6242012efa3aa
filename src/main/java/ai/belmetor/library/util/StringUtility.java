package ai.belmetor.library.util;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtility {

    /**
     * Builds a regular expression that matches the url literally, except that the placeholder
     * (such as ":bug_token") matches any single path segment. A null placeholder matches the url
     * as written.
     */
    public static String getRegexFormatForUrl(String url, String placeholder) {
        if (placeholder == null || placeholder.isEmpty()) {
            return Pattern.quote(url);
        }
        String[] parts = url.split(Pattern.quote(placeholder), -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append("[^/]+");
            }
            if (!parts[i].isEmpty()) {
                regex.append(Pattern.quote(parts[i]));
            }
        }
        return regex.toString();
    }

    /**
     * Cuts the text to at most maxLength characters; a null text stays null.
     */
    public static String trimString(CharSequence text, int maxLength) {
        if (text == null) {
            return null;
        }
        String string = text.toString();
        return string.length() > maxLength ? string.substring(0, maxLength) : string;
    }
}
