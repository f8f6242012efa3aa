/*
 * Shares precompiled regexes that match a literal dot, colon or slash, plus a hyphen separator
 * string.
 */
package session.replay;

import kotlin.text.Regex;

public abstract class PathPatterns {
    public static final Regex dotPattern = new Regex("\\.");

    public static final Regex colonPattern = new Regex(":");

    public static final Regex slashPattern = new Regex("\\/");

    public static final String separator = "-";
}
