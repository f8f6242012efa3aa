/*
 * Rewrites markdown links whose target starts with http; the replacement can use $1 for the link
 * text and $2 for the URL.
 */
package ai.belmetor.bug.utils;

public abstract class MarkdownUtils {

    public static String replaceMarkdownLinks(String markdownText, String replacement) {
        return markdownText.replaceAll("\\[" + "([^\\]]+)" + "\\]" + "\\(" + "(https?[^\\]]+?)" + "\\)", replacement);
    }
}
